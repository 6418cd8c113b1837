package prirono;

/**
 * Enqueued on a queue that a PendingListenerBase subscribed to. When the queue finishes, the
 * listener finishes too: with code when it is set, else with the queue's code. With doneOrReady
 * false only a failed queue finishes it.
 */
public final class ConditionalTask implements Runnable {
    final PendingListenerBase owner;
    private final boolean doneOrReady;
    private final TaskQueue2 queue;
    private final int code;

    ConditionalTask(PendingListenerBase owner, boolean doneOrReady, TaskQueue2 queue, int code) {
        this.owner = owner;
        this.doneOrReady = doneOrReady;
        this.queue = queue;
        this.code = code;
    }

    @Override
    public void run() {
        if (doneOrReady || !StatusCodes.isOk(queue)) {
            owner.applyStatus(code != 0 ? code : queue.getCode());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConditionalTask && ((ConditionalTask) o).owner == owner && ((ConditionalTask) o).queue == queue;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(owner) ^ System.identityHashCode(queue);
    }

    @Override
    public String toString() {
        return "subscription of " + owner + " to " + queue;
    }
}
