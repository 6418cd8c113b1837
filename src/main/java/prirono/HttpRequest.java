package prirono;

public class HttpRequest {
}
