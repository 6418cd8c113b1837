package prirono;

public class TransportWriter {
}
