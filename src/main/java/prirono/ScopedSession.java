package prirono;

/**
 * Every tag is resolved against scope before it reaches the backend. Sub-scopes share the same
 * backend.
 */
public class ScopedSession extends SessionBase implements Formatter
{
    public final Entry entryWithFlag(String tag, long type, boolean hidden)
    {
        return backend.entryWithFlag(scope.resolve(tag), type, hidden);
    }

    public final Entry entryWithTimeout(String tag, long type, long timeout)
    {
        return backend.entryWithTimeout(scope.resolve(tag), type, timeout);
    }

    public final Lookup lookup(String tag, long type)
    {
        return backend.lookup(scope.resolve(tag), type);
    }

    public final ScopedSession subScope(String scopeStep)
    {
        return new ScopedSession(scope.resolve(scopeStep),backend);
    }

    public final Entry entry(String tag, long type)
    {
        return backend.entry(scope.resolve(tag), type);
    }

    public final void post(Runnable r)
    {
        backend.post(r);
    }

    /**
     * r runs when the backend shuts down.
     */
    public final void register(Runnable r)
    {
        backend.enqueue(r);
    }

    /**
     * Creates the entry first and then sets its timeout, unlike entryWithTimeout, which passes the
     * timeout to the backend.
     */
    protected final Entry timedEntry(long timeout, String tag, long type)
    {
        Entry result=entry(tag,type);
        result.setTimeout(timeout);
        return result;
    }

    protected final Entry makeEntry(String tag, long type)
    {
        return entry(tag,type);
    }

    public final ScopedView view()
    {
        return new ScopedView(this);
    }

    public final Connection2 getConnection()
    {
        return backend.getConnection();
    }

    protected final Lookup makeLookup(String tag, long type)
    {
        return lookup(tag,type);
    }

    protected final BaseTask getBackend()
    {
        return backend;
    }
    
    /**
     * The copy shares both scope and backend with s.
     */
    protected ScopedSession(ScopedSession s)
    {
        this(s.scope,s.backend);
    }
    
    public ScopedSession(Scope s, SessionBackend be)
    {
        scope=s;
        backend=be;
    }

    public final Scope scope;
    final SessionBackend backend;
}
