package prirono;

import java.io.IOException;

/**
 * Thrown when a selector or stream is used after it was closed.
 */
public class ClosedException extends IOException {
    public ClosedException() {
        super("closed");
    }
}
