package prirono;

public class LogHandle {
}
