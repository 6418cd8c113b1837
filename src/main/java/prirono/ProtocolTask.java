package prirono;

public class ProtocolTask {
}
