package prirono;

/**
 * Base of a task that serves the HTTP requests of one route on the executor timer. start() runs
 * onStart. Requests reach it as a ValueLookup: a request with a body is read with getBufferSize
 * bytes, and each request is handed to onRequest. Attached children and cleanups end with it.
 */
public abstract class HttpTask extends Service2 implements ValueLookup
{
    protected final Connection2 timer;

    protected HttpTask(Connection2 timer)
    {
        super(timer);
        this.timer = timer;
    }

    /**
     * The buffer size for reading the body of a request for id.
     */
    public abstract int getBufferSize(String id);

    public abstract void onRequest(RequestContext context);

    @Override
    public final int lookupIndex(String value)
    {
        return getBufferSize(value);
    }

    @Override
    public final void handle(AbstractHttpResponse response)
    {
        onRequest(response);
    }

    /**
     * The child is shut down when this task finishes.
     */
    protected final void attach(TaskQueue2 child)
    {
        attachTask(child);
    }

    /**
     * The cleanup runs when this task finishes, at once if it already has.
     */
    protected final void addCleanup(Runnable cleanup)
    {
        addToDone(cleanup);
    }

    /**
     * Ends this task with the code; false when it had already ended.
     */
    protected final boolean finish(int code)
    {
        return applyStatus(code);
    }
}
