/*
 * Registers itself under the target in the registry's pending map and queues itself on the target
 * when constructed. When run, it removes that target's entry if the map still exists. While the
 * target is running, attach restores the saved write handler, removes the saved data listener and
 * cancels the queued run.
 */
package prirono;

public final class SubscriptionTask implements Runnable {

    final SslChannel target;
    final ListenerRegistry registry;

    @Override
    public void run() {
        if (ListenerRegistry.getPending(registry) != null) {
            ListenerRegistry.getPending(registry).remove(target);
        }
    }

    void attach() {
        if (StatusCodes.isRunning(target)) {
            if (listener != null) {
                ((ByteChannel) target).setWriteHandler(listener);
            }
            if (dataListener != null) {
                ((Channel) target).removeListener(dataListener);
            }
            target.cancel(this);
        }
    }
    Callback2 listener;
    Stoppable dataListener;

    SubscriptionTask(ListenerRegistry registry, SslChannel target) {
        this.registry = registry;
        this.target = target;
        ListenerRegistry.getPending(registry).put(target, this);
        target.enqueue(this);
    }
}
