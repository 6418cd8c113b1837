package prirono;

/**
 * Takes measured values.
 */
public interface TimeSink {
    public void record(long value);
}
