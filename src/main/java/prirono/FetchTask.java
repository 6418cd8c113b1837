package prirono;

/**
 * Pulls one frame from its fetcher each time it runs and hands it to onFrame. Tasks are chained:
 * a task whose previous task has failed fails with the same code without fetching.
 */
public abstract class FetchTask implements Runnable
{
    final FetchTask prev;
    final Fetcher client;
    final ConnectionContext owner;
    final ConnectOptions channelType;
    /** Status code of the failure, 0 while none. */
    int error;

    protected abstract void onFrame(AbstractFrame frame);

    public void run()
    {
        if (prev != null && prev.error != 0)
        {
            error = prev.error;
            return;
        }

        AbstractFrame frame = client.next();
        if (frame == null)
            error = client.getError();
        else
            onFrame(frame);
    }

    FetchTask(FetchTask prev, Fetcher fetcher, ConnectionContext owner, ConnectOptions channelType)
    {
        this.prev = prev;
        this.client = fetcher;
        this.owner = owner;
        this.channelType = channelType;
    }
}
