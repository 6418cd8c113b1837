package prirono.util;

import prirono.Clock;

/**
 * An ExecutorBase whose delays come from a Scheduler's policy, never shorter than minDelay, read
 * on a clock. With immediate set, the first attempt comes after minDelay.
 */
public final class BackoffSchedule extends ExecutorBase {

    private final Scheduler delays;
    private final long minDelay;
    private final boolean immediate;
    private final Clock clock;
    private final DelayPolicy policy;

    BackoffSchedule(final Scheduler delays, final long minDelay, final boolean immediate, final Clock clock) {
        this.delays = delays;
        this.minDelay = minDelay;
        this.immediate = immediate;
        this.clock = clock;
        this.policy = delays.policy();
    }

    /**
     * The same schedule, read on the given clock.
     */
    public BackoffSchedule bind(final Clock clock) {
        return new BackoffSchedule(delays, minDelay, immediate, clock);
    }

    @Override
    protected long now() {
        return clock.currentTime();
    }

    @Override
    protected long firstDelay() {
        return immediate ? minDelay : nextDelay();
    }

    @Override
    protected long nextDelay() {
        return Math.max(minDelay, policy.nextLong());
    }

    @Override
    protected void restart() {
        policy.reset();
    }
}
