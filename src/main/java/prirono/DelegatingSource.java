package prirono;

/**
 * Takes its time from another source.
 */
public final class DelegatingSource 
  extends TrackerBase
{
    private final ConfigBase source;

    /**
     * Takes its current time from source.
     */
    @Override
    public String toString()
    {
        return "{%]1zd";
    }

    @Override
    public final long currentTime()
    {
        return this.source.currentTime();
    }

    public DelegatingSource(ConfigBase source)
    {
        this.source= source;
    }

    /**
     * Releases and returns false; onReadyAt instead schedules wakeAt and returns true.
     */
    @Override
    public boolean onReady(Tracker signal)
    {
        this.release();
        return false;
    }

    @Override
    public boolean onReadyAt(Tracker signal, long requestedTimeMillis)
    {
        this.wakeAt(requestedTimeMillis);
        return true;
    }

}
