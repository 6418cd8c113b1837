/*
 * Holds tasks back until the object is marked ready. Before flushPending, runOrQueue buffers each
 * task in order; after it, runOrQueue runs the task at once. Nothing in this class sets ready back
 * to false.
 */
package prirono.osa;

import prirono.collection.util.CircularBuffer;

public class ReadyGate extends ProblemHolder {
    private boolean ready;
    private final CircularBuffer pendingTasks;

    public final void runOrQueue(Runnable task) {
        if (this.ready) {
            task.run();
        } else {
            this.pendingTasks.add(task);
        }

    }

    protected final void flushPending() {
        // ready is set before the queued tasks run, so a task that calls runOrQueue is run at once
        // instead of being buffered.
        this.ready = true;
        if (!this.pendingTasks.isEmpty()) {
            for (int i = 0; i < this.pendingTasks.size(); ++i) {
                ((Runnable) this.pendingTasks.getAt(i)).run();
            }

            this.pendingTasks.reset();
        }
    }

    public final boolean isReady5() {
        return this.ready;
    }

    public ReadyGate() {
        this.ready = false;
        this.pendingTasks = new CircularBuffer();
    }
}
