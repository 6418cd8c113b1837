package prirono;

public class HttpStreamSession {
}
