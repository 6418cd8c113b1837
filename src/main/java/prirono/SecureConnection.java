package prirono;

public class SecureConnection {
}
