package prirono;

public class HandshakeRunner {
}
