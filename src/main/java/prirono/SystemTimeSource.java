package prirono;

/**
 * Time source backed by the system clock.
 */
public class SystemTimeSource
    implements TimeSource
{
    SystemTimeSource()
    {
    }
        
    @Override
    public long currentTime2()
    {
        return Time.wallClockMillis();
    }
    
    /**
     * Same value as currentTime2; both read Time.wallClockMillis.
     */
    @Override
    public long currentTime()
    {
        return this.currentTime2();
    }
    
    @Override
    public boolean isAdvancing()
    {
        return false;
    }
}
