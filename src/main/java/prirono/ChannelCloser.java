package prirono;

/**
 * Marks the stream closed when run, so a close can be queued like any other task.
 */
public class ChannelCloser implements Runnable
{
    final AbstractStream stream;
    
    
    ChannelCloser(AbstractStream stream)
    {
        this.stream = stream;
    }
    
    public void run()
    {
        stream.flush();
    }

}
