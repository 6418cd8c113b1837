package prirono;

public class MessageTask {
}
