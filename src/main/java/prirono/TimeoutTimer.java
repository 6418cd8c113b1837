package prirono;

/**
 * Timer for one step of a link: when it runs before its deadline is cleared, the link fails with
 * a timeout (40105). deadline is absolute, Long.MAX_VALUE when cancelled.
 */
public final class TimeoutTimer implements Runnable {
    final LinkConnection owner;
    final int index;
    long deadline = Long.MAX_VALUE;

    TimeoutTimer(LinkConnection owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        if (deadline != Long.MAX_VALUE) {
            deadline = Long.MAX_VALUE;
            LinkConnection.applyStatusOf(owner, 40105);
        }
    }

    @Override
    public String toString() {
        return "timeout " + index + " of " + owner;
    }
}
