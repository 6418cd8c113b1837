package prirono;

public class LogEntry {
}
