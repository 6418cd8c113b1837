package prirono;

public class SessionReadyTask {
}
