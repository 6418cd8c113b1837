package prirono;

/**
 * Finishes with a status code.
 */
public interface Completable {
    public boolean complete(int code);
}
