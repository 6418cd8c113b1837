package prirono;

public class ReadLoop {
}
