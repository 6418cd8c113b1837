package prirono;

/**
 * A queue that also takes scheduled runnables and reports its next deadline.
 */
public interface ScheduledSink
        extends TaskQueue2 {
    void schedule(Runnable sourceChannel);

    long nextDeadline();
}
