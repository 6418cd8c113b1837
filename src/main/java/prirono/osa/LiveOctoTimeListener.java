package prirono.osa;

/**
 * Gets time information of a live stream; a value the plugin did not send is -1.
 */
public interface LiveOctoTimeListener {
    void gotOctoTime(long wallclock, long lastframe, long current, long maxlive);
}
