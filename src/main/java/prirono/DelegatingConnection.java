/*
 * Base for Session3 wrappers that forward I/O, listener, task, route and config calls to a wrapped
 * session, and leave toString to subclasses. The one-argument read and write route through the
 * two-argument forms. write(data) calls write(data, Integer.MAX_VALUE), and read(buffer) calls
 * read(buffer, 100000). Many forwarders are final; write, flush, shutdown, get, the listener
 * methods and handle can be overridden.
 */
package prirono;

public abstract class DelegatingConnection
    extends WrappedStatus
    implements Session3
{
    /**
     * Also returned by delegate(), the override of the base class hook, so status queries go to
     * the wrapped session.
     */
    public final Session3 delegate; 
         
    @Override
    public boolean isSecure()
    {
        // Reports not secure whatever the delegate reports.
        return false;
    }
    
    @Override
    public void removeListener(Stoppable listener)
    {
        this.delegate.removeListener(listener);
    }
    
    @Override
    public final int write(prirono.util.ByteSource data)
    {
        // Goes through the overridable two-argument write, so a subclass override of that method
        // also covers this call.
        return this.write(data, Integer.MAX_VALUE);
    }
    
    @Override
    public final boolean enqueue(Runnable task)
    {
        return this.delegate.enqueue(task);
    }
    
    @Override
    public void flush()
    {
        this.delegate.flush();
    }
    
    @Override
    public int write(byte[] bytes, int offset, int length)
    {
        return this.delegate.write(bytes, offset, length);
    }
    
    @Override
    public final ResolvableNode responseRoute()
    {
        return this.delegate.responseRoute();
    }
    
    @Override
    public final Connection2 getConfig()
    {
        return this.delegate.getConfig();
    }
    
    @Override
    public void shutdown()
    {
        this.delegate.shutdown();
    }
    
    @Override
    public Object get(int name, Object subName)
    {
        return this.delegate.get(name, subName);
    }
    
    @Override
    public void addListener(Stoppable listener)
    {
        this.delegate.addListener(listener);
    }
    
    @Override
    public final boolean isReading()
    {
        return this.delegate.isReading();
    }
    
    @Override
    public final int read(prirono.util.OctoBuffer buffer)
    {
        // Each call is capped at 100000 bytes.
        return this.read(buffer, 100000);
    }
    
    @Override
    public abstract String toString();
    
    @Override
    public boolean handle(Connection2 state, prirono.util.OctoBuffer buffer, DataListener inputHandler)
    {
        // Logs this wrapper and the state, shuts the delegate down and reports the data as not
        // handled.
        Log2.log((Object) ("{%]RCl"+this+"{%]dzd"+state), 5, "{%]ZSx");
        this.delegate.shutdown();
        return false;
    }
    
    protected DelegatingConnection(Session3 delegate)
    {
        this.delegate = delegate;
        // This runs inside the base constructor, so onResponse receives the wrapper before any
        // subclass constructor body has assigned its fields.
        if (delegate instanceof ResponseCallback) {
            ((ResponseCallback)delegate).onResponse(this);
        }
    }
    
    @Override
    public final ResolvableNode requestRoute()
    {
        return this.delegate.requestRoute();
    }
    
    @Override
    protected final StatusReport delegate()
    {
        return this.delegate;
    }

    @Override
    public final int available()
    {
        return this.delegate.available();
    }

    @Override
    public final void setWriteHandler(Callback2 handler)
    {
        this.delegate.setWriteHandler(handler);        
    }

    @Override
    public final int read(prirono.util.OctoBuffer buffer, int maxBytes)
    {
        return this.delegate.read(buffer, maxBytes);
    }
    
    @Override
    public final boolean cancel(Runnable task)
    {
        return this.delegate.cancel(task);
    }    

    @Override
    public final void setReadyHandler(Callback2 handler)
    {
        this.delegate.setReadyHandler(handler);
    }

    @Override
    public int write(prirono.util.ByteSource data, int maxBytes)
    {
        return this.delegate.write(data, maxBytes);
    }
}
