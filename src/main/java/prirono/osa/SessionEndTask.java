/*
 * Marks the owning PullSession ready by calling its flushPending, which runs any tasks it had
 * queued.
 */
package prirono.osa;

public class SessionEndTask implements Runnable {
    final PullSession owner;

    @Override
    public void run() {
        this.owner.flushPending();
    }

    SessionEndTask(PullSession owner) {
        this.owner = owner;
    }
}
