/*
 * Hands a stored PluginCommand to the owning PullSession's enqueueRequest when run, which defers
 * that request until the task executes.
 */
package prirono.osa;

public class SessionSwitchTask implements Runnable {
    final PullSession owner;
    private final PluginCommand target;

    @Override
    public void run() {
        this.owner.enqueueRequest(this.target);
    }

    SessionSwitchTask(PullSession owner, PluginCommand target) {
        this.owner = owner;
        this.target = target;
    }
}
