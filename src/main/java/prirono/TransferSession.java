/*
 * Connection task whose outcome is a Session3. A connected session arrives through onData or
 * handleResult. It may first receive pending rateLimit bytes and is then published as the result
 * and response. awaitResult gives a handler the result, a NullChannel carrying the failure status,
 * or defers until done. setSource and sourceReady tie a source session's lifetime to this task's
 * completion.
 */
package prirono;

public class TransferSession
extends BaseConnection
implements TransportHandler
{
    private Session3 result;
    private prirono.util.ByteSource rateLimit;

    @Override
    public final void onData(prirono.util.OctoBuffer b, Session3 r)
    {
        // Callers pass only a session, never a buffer. A running session is accepted, and a
        // stopped one fails this task with that session's status.
        Assert.check(b == null);
        if (r.isRunning()) {
            this.handleResult(r);
        }
        else {
            this.fail(r.getStatus());
        }
    }

    public TransferSession(ConnectionContext ctx, ResolvableNode request)
    {
        super(ctx, request);
    }

    /**
     * Builds a task that is already failed with the given code, so the failure reaches callers
     * through the usual result API.
     */
    public static TransferSession create(ConnectionContext ctx, ResolvableNode request, int error)
    {
        TransferSession t= new TransferSession(ctx, request);
        t.fail(error);
        return t;
    }

    public TransferSession(ConnectionContext ctx, ResolvableNode request, prirono.util.ByteSource rateLimit)
    {
        super(ctx, request);
        this.rateLimit = rateLimit;
    }

    public final void handleResult(Session3 duplexConnection)
    {
        if (this.rateLimit != null) {
            while (!this.rateLimit.isEmpty() && duplexConnection.write(this.rateLimit) > 0);
            // Bytes that remain on a running connection go through a StreamSession2, and
            // ResultHandler2 completes later; result stays unset until then. If the connection has
            // stopped, it is published below with bytes still pending.
            if (!this.rateLimit.isEmpty() && duplexConnection.isRunning()) {
                StreamSession2 rateLimited= new StreamSession2(duplexConnection, this.rateLimit);
                rateLimited.start();
                rateLimited.enqueue(new ResultHandler2(this, rateLimited, duplexConnection));
                return;
            }
        }
        // Assigned before setResponse.
        this.result = duplexConnection;
        this.setResponse((DataSource)duplexConnection);
    }

    public final void awaitResult(TransportHandler handler)
    {
        // Status 40001 means a result exists, so the handler runs synchronously with it.
        if (this.status == 40001) {
            handler.onData(null, this.result);
        }
        else if (this.isFinished()) {
            // Any other finished state gives the handler a NullChannel carrying that status
            // instead of a null session.
            handler.onData(null, new NullChannel(this.getConfig(), this.status));
        }
        else {
            // Not finished yet: DispatchTask3 repeats the dispatch for the handler once this task
            // is done.
            this.whenDone(new DispatchTask3(this, handler));
        }
    }

    static void setResult(TransferSession t, Session3 result)
    {
        t.result = result;
    }

    static void handleError(TransferSession t, DataSource source)
    {
        t.setResponse(source);
    }

    static Node getSource(TransferSession t)
    {
        return t.route;
    }

    static Session3 getResult(TransferSession t)
    {
        return t.result;
    }

    public final Session3 getResultNow()
    {
        return this.result;
    }

    public final ResolvableNode getRequest()
    {
        return (ResolvableNode)this.route;
    }

    /**
     * The session this one is made from; it is shut down once this one finishes.
     */
    public final void setSource(SslChannel source)
    {
        // The source is wrapped as a runnable and registered as this task's subscription.
        this.setSubscription(prirono.util.Tasks.asRunnable((Finishable)source));
    }

    /**
     * The source has become the result: it is no longer shut down when this session finishes.
     */
    public final void sourceReady(SslChannel source)
    {
        this.removeFromDone(prirono.util.Tasks.asRunnable((Finishable)source));
    }
}
