package prirono;

public class StreamWrapper {
}
