package prirono;

public class TaskWrapper implements Runnable {
    final Connection2 owner;
    private final Runnable callback;
    /**
     * reason appears only in toString.
     */
    private final PendingTask reason;
    private final TaskExecutor target;

    TaskWrapper(Connection2 owner, 
        TaskExecutor executor, 
        Runnable callback, 
        PendingTask verifier) 
    {
        this.owner= owner;
        this.target= executor;
        this.callback= callback;
        this.reason= verifier;
    }

    @Override
    public void run() {
        // The callback always runs through the executor, never directly.
        target.execute(callback);
    }

    @Override
    public String toString() {
        return "{%]CnC" + target + "{%]NX5" + reason;
    }
}
