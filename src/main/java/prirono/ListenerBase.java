package prirono;

/**
 * A listener that finishes once, with a status code. Callbacks enqueued on it run when it has
 * finished and no attached subtask is outstanding; close tasks run as soon as it finishes.
 */
public class ListenerBase extends PendingListenerBase implements SslChannel {

    protected boolean attachSubtask(Subtask task) {
        return tryAdd(task);
    }

    /**
     * Ends an attached subtask; returns true when the listener is finished.
     */
    protected boolean releaseSubtask(Subtask task) {
        release(task);
        return isFinished();
    }

    protected void detach(Subtask task) {
        release(task);
    }

    protected boolean removeAction(Runnable r) {
        return cancel(r);
    }

    /**
     * The task runs when this listener finishes.
     */
    protected void onClose(Task task) {
        addToDone(task);
    }

    /**
     * Runs the task when this listener finishes, then finishes it as shut down (40004).
     */
    protected boolean close(Task task) {
        boolean more = addToDone(task);
        applyStatus(40004);
        return more;
    }

    /**
     * Finishes with the given code; false when already finished.
     */
    protected boolean finish(int code) {
        return applyStatus(code);
    }


    /**
     * The subscription is run, and so ended, when this listener finishes.
     */
    public final void setSubscription(Runnable subscription) {
        addToDone(subscription);
    }

    /**
     * True once shut down (40004).
     */
    public final boolean isCancelled() {
        return status == 40004;
    }

    /**
     * The callback runs once this listener is done.
     */
    public final boolean whenDone(Runnable callback) {
        return enqueue(callback);
    }

    public final boolean onDone(Runnable callback) {
        return enqueue(callback);
    }

    public final boolean addListener(Runnable callback) {
        return enqueue(callback);
    }

    public final boolean removeCallback(Runnable callback) {
        return cancel(callback);
    }
}
