package prirono;

public class SslEngineHolder {
}
