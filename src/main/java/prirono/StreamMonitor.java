package prirono;

public class StreamMonitor {
}
