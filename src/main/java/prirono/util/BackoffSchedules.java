package prirono.util;

/**
 * Builds BackoffSchedules; each must be bound to a clock before use.
 */
public final class BackoffSchedules {

    private BackoffSchedules() {
    }

    public static BackoffSchedule create(final Scheduler delays, final long minDelay, final boolean immediate) {
        return new BackoffSchedule(delays, minDelay, immediate, null);
    }
}
