package prirono;

public interface MessageSink {
    /**
     * Sink taking one text message per call.
     */
    void send(String msg);
}
