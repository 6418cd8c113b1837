package prirono;

public class SslConfig2 {
}
