package prirono;

public class CloseTask {
}
