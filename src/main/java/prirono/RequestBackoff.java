package prirono;

/**
 * Pool entry that gates requests with a backoff window. The window starts at 1000 ms, and a
 * connection accepted while it runs becomes the pending request.
 */
public abstract class RequestBackoff extends RateEstimator
{
    int limit;
    boolean active;
    BufferNode pendingRequest;
    long backoffStart;

    private int backoffDelay;
    public int priority = 0;
    protected int ceiling = 99;
    final ConnectionPool owner;
    
    @Override
    public final int size()
    {
        return (0) + priority;
    }
               
              
    final boolean isBusy()
    {
        return active || pendingRequest != null;
    }
    
    protected RequestBackoff(ConnectionPool pool)
    {
        super(pool);
        this.owner = pool;
        resetBackoff();
    }


    @Override
    protected final void setActive(boolean active)
    {
       owner.activate(this, active);
    }


    abstract protected void runCycle();

    
    final void clearPending(BufferNode h)
    {
        if (pendingRequest == h) pendingRequest = null;
    }

    
    @Override
    protected final boolean accepts(BufferNode h)
    {        
        Verify.argument(h.config == this);
            
        // An inactive entry in a pool at status 10000 refuses the connection when the pool's
        // children outnumber its limit and one of them shares this config.
        if (!active && owner.getStatus() == 10000)
        {
            if (owner.children.length > owner.limit)
            for (BufferNode h2 : owner.children)
            {
                if (h2.config == h.config) return false;
            }
        }
        
        owner.deactivate(this);
        
        // While a backoff runs, the accepted connection is held as pending, so isBusy stays true
        // until clearPending or detach drops it.
        if (backoffStart!= 0)
        {
            pendingRequest = h;
        }
            
        return true;
    }
    
    
    @Override
    protected final void detach(BufferNode h)
    {
        Verify.argument(h.config == this);
        // Backoff and the pool failure count are reset only while the pool still runs.
        if (owner.isRunning())
        {
            clearPending(h);
            resetBackoff();
            owner.failures = 0;
        }  
    }


    final void resetBackoff()
    {
        backoffStart = 0;
        backoffDelay = 1000;
    }


    /**
     * True until backoffDelay ms have passed since backoffStart. Delays then grow 1000, 1500, 2250
     * and so on, up to 900000.
     */
    final boolean isBackoffActive(long now)
    {
        boolean result = false;

        if (backoffStart != 0 )
        {
             if (backoffStart + backoffDelay < now)
             {
                 // Backoff expired: clear it and grow the next delay, capped at 15 minutes.
                 backoffStart = 0;
                 backoffDelay = Math.min(backoffDelay + (backoffDelay / 2), 15 * 60 * 1000);
             }else
                 result = true;
        }
        
        return  result;
    }
}
