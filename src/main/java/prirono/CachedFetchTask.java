package prirono;

public class CachedFetchTask extends FrameReceiver
{
    final FrameCache cache;

    protected void onResult(AbstractFrame frame) 
    {
        if (node.settings.debug)
            Log2.log((Object)("{%]I5/" + frame.getKey()),15,"{%]ZSx");

        LocalLink f = new LocalLink(context,frame);

        // node.localLinks is shared, so it is only written while holding node.lock. Each frame is
        // stored under its own key.
        synchronized (node.lock)
        {
            node.localLinks.put(frame.getKey(),f);
        }
    }
    
    CachedFetchTask(FrameCache cache, FrameReceiver prev, ProtocolFactory fetcher, ConnectionContext o, ConnectOptions c)
    {
        super(prev,fetcher,o,c);
        this.cache = cache;
    }
}
