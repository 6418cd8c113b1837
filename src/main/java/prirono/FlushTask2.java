/*
 * A pending task that, while holding the owner watchdog's monitor, removes one connection from
 * that watchdog's entries collection.
 */
package prirono;

public class FlushTask2 implements PendingTask
{
    final WatchdogThread owner;

    private final Connection2 scheduler;

    @Override
    public void run()
    {
        synchronized (WatchdogThread.getMonitor(owner))
        {
            WatchdogThread.getEntries(owner).remove(scheduler);
        }
    }

    FlushTask2(final WatchdogThread owner0, final Connection2 listener)
    {
        super();
        owner = owner0;
        scheduler = listener;
    }
}
