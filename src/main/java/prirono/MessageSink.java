package prirono;

public interface MessageSink {
    /**
     * Sink taking one text message per call.
     */
    void log(String msg);
}
