package prirono;

public class HandshakeStep {
}
