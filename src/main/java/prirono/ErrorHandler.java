package prirono;

/**
 * Is told of the errors that tasks raise.
 */
public interface ErrorHandler {
    void onError(Throwable t);
}
