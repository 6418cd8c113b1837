/*
 * Stop hook that clears the log's flush signal and deletes the log file when the byte counter is
 * non-zero.
 */
package prirono;

public class LogCleanupTask implements Stoppable2
{
    final LogInstance owner;
    
    @Override
    public void stop()
    {
        LogInstance.flushSignalOf(owner).getAndSet(false); 
        if (owner.byteCounter.get() != 0L)
            LogInstance.logFileOf(owner).delete();
    }

    LogCleanupTask(LogInstance lg)
    {
        owner = lg;
    }
}
