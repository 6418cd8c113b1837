package prirono;

import prirono.util.OctoBuffer;

/**
 * Reads the session's incoming data as a series of HTTP GET requests, one at a time. Each reply
 * starts with a frame header (a ProtocolHandshake on the transfer); the data after it is read
 * through a BoundedStream of the length the header gives. When a transfer ends the next request
 * goes out, unless the header was the final one.
 */
public final class ReadLoop extends ListenerRegistry
{
    final ClientSession owner;
    private AbstractTransfer transfer;
    private ProtocolHandshake handshake;
    // The header the status task reports next; only it is linked to the header after it.
    private ProtocolHandshake active;
    private BoundedStream body;
    private int sequence = 0;

    private final Runnable stepTask = new ConnectionStepTask(this);

    // Run when a body has been read: closing its transfer sends the next request.
    private final Runnable closeTask = new Runnable()
    {
        public void run()
        {
            transfer.shutdown();
        }
    };

    // Run when a transfer ends: a failed or final header sends nothing more.
    private final Runnable nextTask = new Runnable()
    {
        public void run()
        {
            if (handshake.isConnected() && !handshake.isFinished())
                sendRequest();
        }
    };

    public ReadLoop(final ClientSession s)
    {
        super(s.getConfig());
        owner = s;
    }

    @Override
    protected void onReady()
    {
        sendRequest();
    }

    private void sendRequest()
    {
        if (!isRunning())
            return;

        final HttpRequestHeader request = new HttpRequestHeader();
        request.setVersion("HTTP/1.1");
        request.setHeader("Cache-Control", "no-cache");
        request.setMethod("GET");
        // Pre-increment, so the first path is /read/1, then /read/2.
        request.setPath("/read/" + ++sequence);

        transfer = ClientSession.hostOf(owner).fetch(scheduler, request);
        transfer.enqueue(nextTask);
        attach(transfer);
        transfer.start();

        final ProtocolHandshake previous = handshake;
        // -1: the length is not known yet, so any sequence in the header is accepted.
        handshake = ClientSession.bufferOf(owner).create(transfer, -1L);
        if (active == null)
            active = handshake;
        else if (active == previous)
            ProtocolHandshake.setNext(previous, handshake);
        handshake.enqueue(stepTask);
        attach(handshake);
        handshake.start();
    }

    /**
     * Returns the count appended to destination, 0 between bodies, and -1 once the loop is done.
     */
    public int read(final OctoBuffer destination, final int max)
    {
        int result = 0;
        if (isFinished())
            result = -1;
        else if (body != null && !body.isDone())
        {
            result = body.read(destination, max);
            if (result < 0)
                result = 0;
        }
        return result;
    }

    public void setReadyHandler(final Callback2 handler)
    {
        if (body != null)
            bind(body, handler);
    }

    public void setWriteHandler(final Callback2 handler)
    {
        if (body != null)
            unbind(body, handler);
    }

    static ProtocolHandshake getReadTask(final ReadLoop loop)
    {
        return loop.handshake;
    }

    static boolean setFailure(final ReadLoop loop, final int code)
    {
        return loop.applyStatus(code);
    }

    static AbstractTransfer getOwner(final ReadLoop loop)
    {
        return loop.transfer;
    }

    /**
     * The code a finished transfer is ended with: the header's own status.
     */
    static int getState(final ReadLoop loop)
    {
        return loop.handshake.getStatus();
    }

    static ClientSession getCurrentTask(final ReadLoop loop)
    {
        return loop.owner;
    }

    static void setCurrentTask(final ReadLoop loop, final BoundedStream stream)
    {
        loop.body = stream;
    }

    static Connection2 getSource(final ReadLoop loop)
    {
        return loop.scheduler;
    }

    static BoundedStream getActiveHandler(final ReadLoop loop)
    {
        return loop.body;
    }

    static Runnable getCallback(final ReadLoop loop)
    {
        return loop.closeTask;
    }

    static void setChannel(final ReadLoop loop, final SslChannel channel)
    {
        loop.attach(channel);
    }

    static BoundedStream getHandler(final ReadLoop loop)
    {
        return loop.body;
    }

    static AbstractTransfer getReader(final ReadLoop loop)
    {
        return loop.transfer;
    }

    /**
     * A transfer ended well: the next request goes out, as when nextTask runs.
     */
    static void finishRead(final ReadLoop loop)
    {
        loop.nextTask.run();
    }

    static ProtocolHandshake activeHandlerOf(final ReadLoop loop)
    {
        return loop.active;
    }

    /**
     * null lets the next request's header become the active one.
     */
    static void setActiveHandlerOf(final ReadLoop loop, final ProtocolHandshake header)
    {
        loop.active = header;
    }

    static boolean setStatus(final ReadLoop loop, final int code)
    {
        return loop.applyStatus(code);
    }
}
