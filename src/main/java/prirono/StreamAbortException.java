package prirono;

import java.io.IOException;

/**
 * Thrown when a read or write is tried on a session that has been aborted.
 */
public class StreamAbortException extends IOException {
    public StreamAbortException() {
        super("stream aborted");
    }
}
