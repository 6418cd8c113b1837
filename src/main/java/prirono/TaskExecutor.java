package prirono;

/**
 * Runs a given Runnable, on whatever thread the implementation chooses.
 */
public interface TaskExecutor {
    void execute(Runnable driver);
}
