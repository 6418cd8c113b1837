package prirono;

/**
 * The source of the attempts of a DelayedRetryTask: each value it gives is tried on the target it
 * gives right after.
 */
public interface ConnectionResult {

    /**
     * The next value to try, or null when the source is exhausted.
     */
    public Object getValue();

    /**
     * The connection on which the value just taken is tried.
     */
    public SslChannel getTarget();
}
