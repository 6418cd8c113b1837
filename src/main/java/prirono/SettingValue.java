package prirono;

/**
 * A statistics value that is set outright, added to or given a sample to record.
 */
public interface SettingValue extends TimeSink {
    public void set(long value);

    public void add(long amount);
}
