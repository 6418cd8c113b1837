package prirono;

/**
 * A statistics entry: a TimeListener that can be given a timeout.
 */
public interface Entry extends TimeListener, SettingValue {
    /**
     * The entry is dropped when not updated for this many ms.
     */
    public void setTimeout(long timeout);
}
