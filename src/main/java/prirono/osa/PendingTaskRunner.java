/*
 * Runs the owning PullSession's pending task if one is set when this runs; otherwise it does
 * nothing.
 */
package prirono.osa;

public class PendingTaskRunner implements Runnable {
    final PullSession owner;

    @Override
    public void run() {
        if (PullSession.pendingOf(this.owner) != null) {
            PullSession.pendingOf(this.owner).run();
        }

    }

    PendingTaskRunner(PullSession owner) {
        this.owner = owner;
    }
}
