package prirono;

public class HttpPollConnection {
}
