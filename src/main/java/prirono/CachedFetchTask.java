package prirono;

public class CachedFetchTask extends FetchTask
{
    final FrameCache cache;

    protected void onFrame(Frame frame) 
    {
        if (client.trace.enabled)
            Log2.log((Object)("{%]I5/" + frame.getKey()),15,"{%]ZSx");

        CachedFrame f = new CachedFrame(owner,frame);

        // client.frames is shared, so it is only written while holding client.lock. Each frame is
        // stored under its own key.
        synchronized (client.lock)
        {
            client.frames.put(frame.getKey(),f);
        }
    }
    
    CachedFetchTask(FrameCache cache, FetchTask prev, Fetcher fetcher, ConnectionContext o, ChannelType c)
    {
        super(prev,fetcher,o,c);
        this.cache = cache;
    }
}
