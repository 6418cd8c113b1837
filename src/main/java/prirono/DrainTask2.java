/*
 * Reads the delay from the owner's config each time it runs: a positive delay reschedules this
 * same task, and zero or less ensures the session.
 */
package prirono;

public class DrainTask2 implements Runnable {

    DrainTask2(ReconnectTask owner) {
        this.owner = owner;
    }

    public void run() {
        int time = ReconnectTask.configOf(owner).getDelay();
        if (time > 0) {
            ReconnectTask.scheduleFor(owner, time, this);
        } else {
            ReconnectTask.ensureSessionFor(owner);
        }
    }

    final ReconnectTask owner;

}
