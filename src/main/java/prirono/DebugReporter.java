package prirono;

public class DebugReporter {
}
