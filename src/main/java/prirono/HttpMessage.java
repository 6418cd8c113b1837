package prirono;

public class HttpMessage {
}
