package prirono;

/**
 * Thrown by an operation that this object does not support.
 */
public final class OperationException extends UnsupportedOperationException {

    public OperationException() {
    }

    public OperationException(String message) {
        super(message);
    }
}
