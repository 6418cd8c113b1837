package prirono;

public class SslHandshakeTask {
}
