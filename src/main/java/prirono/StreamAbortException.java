package prirono;

public class StreamAbortException {
}
