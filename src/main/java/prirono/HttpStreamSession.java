package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/**
 * A byte stream over one HTTP connection. The request header goes out first, through a
 * StreamSession2; what is written before it has gone waits in pendingOutput, which CompletionTask3
 * sends. After that, writes go straight to the connection and reads take what it has received.
 * The callbacks are told by a SessionPoller, queued once per callback change or readiness of the
 * connection.
 */
public final class HttpStreamSession extends AbstractStream
{
    private final Session3 connection;
    private final StreamSession2 stream;
    private final Runnable poller = new SessionPoller(this);
    private final Callback2 connectionReady = new Callback2()
    {
        @Override
        public void onReady2()
        {
            onCallbackChanged();
        }

        @Override
        public String toString()
        {
            return "ready " + HttpStreamSession.this;
        }
    };
    private boolean headersSent;
    private boolean flushScheduled;
    private long bytesWritten;
    private long bytesRead;

    /** Written before the header went out. */
    OctoBuffer pendingOutput;

    /**
     * Sends the request header on connection at once. The session ends when the header cannot be
     * sent, and it logs its byte counts when it ends.
     */
    public HttpStreamSession(Session3 connection, HttpRequestHeader request)
    {
        this.connection = connection;
        OctoBuffer header = new OctoBuffer();
        request.writeTo(header);
        this.stream = new StreamSession2(connection, header);
        enqueue(new LogTask(this));
        connection.enqueue(new ReconnectTask3(this));
        stream.enqueue(new CompletionTask3(this, stream));
        stream.start();
    }

    @Override
    public int write(ByteSource source, int max)
    {
        if (!headersSent)
        {
            if (pendingOutput == null)
                pendingOutput = new OctoBuffer();
            return pendingOutput.appendN(source, Math.min(max, source.remainingBytes()));
        }
        // Output kept from before the header went out is sent first.
        if (pendingOutput != null)
        {
            connection.write(pendingOutput);
            if (!pendingOutput.isEmpty())
                return 0;
            pendingOutput = null;
        }
        int n = connection.write(source, max);
        if (n > 0)
            bytesWritten += n;
        return n;
    }

    @Override
    public int read(OctoBuffer buffer, int max)
    {
        int n = connection.read(buffer, max);
        if (n > 0)
            bytesRead += n;
        else if (n < 0)
            finish(40103);
        return n;
    }

    @Override
    public int available()
    {
        return connection.available();
    }

    @Override
    public Object get(int key, Object value)
    {
        return null;
    }

    @Override
    public ResolvableNode requestRoute()
    {
        return connection.requestRoute();
    }

    @Override
    public ResolvableNode responseRoute()
    {
        return connection.responseRoute();
    }

    @Override
    public Connection2 getConfig()
    {
        return connection.getConfig();
    }

    /**
     * The poller is queued once until it runs; while a read callback is set, the connection tells
     * this session when it has data.
     */
    @Override
    protected void onCallbackChanged()
    {
        if (readCallback != null)
            connection.setReadyHandler(connectionReady);
        if (!flushScheduled)
        {
            flushScheduled = true;
            getConfig().runLater(poller);
        }
    }

    @Override
    protected void onClose()
    {
        connection.flush();
    }

    /**
     * Fires the read and write callbacks as CallbackState does.
     */
    boolean dispatch(boolean readable, boolean writable)
    {
        return fireCallbacks(readable, writable);
    }

    /**
     * True while the connection holds received bytes.
     */
    boolean hasData()
    {
        return connection.available() > 0;
    }

    /**
     * True once the connection has ended, so a read returns at once even without data.
     */
    static boolean isOpen(HttpStreamSession session)
    {
        return !session.connection.isRunning();
    }

    static void setFlushScheduled(HttpStreamSession session, boolean scheduled)
    {
        session.flushScheduled = scheduled;
    }

    static void setHeadersSent(HttpStreamSession session, boolean sent)
    {
        session.headersSent = sent;
    }

    static Session3 getConnection(HttpStreamSession session)
    {
        return session.connection;
    }

    static StreamSession2 getStream(HttpStreamSession session)
    {
        return session.stream;
    }

    /**
     * The session ends with code.
     */
    static void checkOpen(HttpStreamSession session, int code)
    {
        session.finish(code);
    }

    static long getBytesWritten(HttpStreamSession session)
    {
        return session.bytesWritten;
    }

    static long getBytesRead(HttpStreamSession session)
    {
        return session.bytesRead;
    }

    static String describe(HttpStreamSession session)
    {
        return session + (session.headersSent ? " header sent" : " header pending") + ", written "
                + session.bytesWritten + ", read " + session.bytesRead;
    }
}
