package prirono.util;

/**
 * A sequence of delays, for example growing retry intervals.
 */
public interface DelayPolicy {
    /**
     * The next delay in the sequence.
     */
    long nextLong();

    /**
     * The current delay.
     */
    long currentLong();

    /**
     * Whether the sequence has reached its end value.
     */
    boolean isFinished();

    /**
     * Starts the sequence again.
     */
    void reset();
}
