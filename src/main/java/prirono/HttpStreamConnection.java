package prirono;

public class HttpStreamConnection {
}
