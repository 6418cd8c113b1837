package prirono;

public class ShutdownTask {
}
