package prirono;

public class ReleaseTask4 {
}
