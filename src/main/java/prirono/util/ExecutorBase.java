package prirono.util;

/**
 * Paces attempts by deadlines. State 0 is idle, 1 suspended and 2 waiting for the next deadline.
 * Subclasses give the clock and the delays.
 */
public abstract class ExecutorBase {

    private int state = 0;
    private long deadline = Long.MAX_VALUE;
    /** The wait left when suspended while waiting; -1 when the next wait is the first one. */
    private long remaining = -1L;

    protected abstract long now();

    /** The wait before the first attempt after a reset. */
    protected abstract long firstDelay();

    /** The wait before each further attempt. */
    protected abstract long nextDelay();

    /** Starts the delays over. */
    protected abstract void restart();

    public final int getState() {
        return state;
    }

    public final void reset() {
        state = 0;
        deadline = Long.MAX_VALUE;
        remaining = -1L;
        restart();
    }

    /**
     * Keeps the wait left, so that setActive(true) goes on from there.
     */
    public final void suspend() {
        if (state == 2) {
            remaining = Math.max(0L, deadline - now());
        }
        state = 1;
        deadline = Long.MAX_VALUE;
    }

    /**
     * Active, an idle schedule waits its first delay and a suspended one the wait it had left; a
     * waiting one is left as it is. Inactive suspends.
     */
    public final void setActive(final boolean active) {
        if (!active) {
            suspend();
        } else if (state != 2) {
            deadline = now() + (remaining >= 0L ? remaining : firstDelay());
            remaining = -1L;
            state = 2;
        }
    }

    /**
     * Long.MAX_VALUE unless waiting.
     */
    public final long nextDeadline() {
        return state == 2 ? deadline : Long.MAX_VALUE;
    }

    /**
     * Called when the deadline may be due: once it has passed, the next deadline is set one delay
     * ahead and true is returned.
     */
    public final boolean fire() {
        final long time = now();
        if (state != 2 || time < deadline) {
            return false;
        }
        deadline = time + nextDelay();
        return true;
    }
}
