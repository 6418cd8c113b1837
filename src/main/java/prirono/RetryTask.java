package prirono;

/**
 * Retries with the owner's pending value as read at run time.
 */
public class RetryTask
  implements Runnable
{
    final TimedConnection owner;

    RetryTask(TimedConnection owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        TimedConnection.retry(this.owner, TimedConnection.getPending(this.owner));
    }
}
