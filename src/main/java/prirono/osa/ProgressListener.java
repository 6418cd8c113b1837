package prirono.osa;

/**
 * Told of the play state in permille; 1000 means playing.
 */
public interface ProgressListener {
    void progress(int permille);
}
