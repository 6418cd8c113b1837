package prirono;

public class HttpStreamWriter {
}
