package prirono.util;

/**
 * Delays that start at pingInterval and grow by one factor up to pingLength. The factor is chosen so
 * that the delays before the cap add up to minWait: 5000, 3600000 and 2396666 give 2.5. jitter is a
 * percentage of each delay.
 */
public final class FixedDelayEstimator implements Scheduler {

    private final int pingInterval;
    private final int pingLength;
    private final int minWait;
    private final int jitter;

    FixedDelayEstimator(final int pingInterval, final int pingLength, final int minWait, final int jitter) {
        this.pingInterval = pingInterval;
        this.pingLength = pingLength;
        this.minWait = minWait;
        this.jitter = jitter;
    }

    /**
     * A fresh sequence on each call; createLinear's factor 1 + (max - min) / times is that factor.
     */
    @Override
    public DelayPolicy policy() {
        return RateEstimator.createLinear(pingInterval, pingLength, minWait, jitter);
    }

    @Override
    public String toString() {
        return pingInterval + ".." + pingLength + "/" + minWait + "+" + jitter + "%";
    }
}
