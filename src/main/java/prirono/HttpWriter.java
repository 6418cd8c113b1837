/*
 * Sends outgoing bytes as HTTP/1.1 POST requests to /write/<n>, with at most one request in
 * flight, and ends with a /write/FIN request carrying "Connection: close". write encodes up to
 * maxBytes through the owner session's buffer and sends only while canWrite holds. sendRequest
 * clears ready, and each callback is wrapped in a StatusCheckedRunner that runs when the request
 * completes. close builds the final request, sends it at once if nothing is in flight, and
 * otherwise keeps it in lastRequest. Static accessors give helper tasks such as ResolveTask and
 * ReconnectTask8 access to the private state.
 */
package prirono;

import prirono.util.ByteSource;
import prirono.util.ByteStream;

public final class HttpWriter extends ListenerRegistry
{
    private AbstractRequest request;
    private HttpRequestHeader lastRequest;

    final ClientSession owner;

    /**
     * Pre-incremented in buildRequest, so the first data request goes to /write/1. The FIN request
     * also uses up a number before close overwrites its path.
     */
    private int sequence = 0;

    /**
     * True while no request is in flight. sendRequest clears it, and helpers restore it through
     * setReady.
     */
    private boolean ready = true;
    private boolean finished = false;

    private final Runnable timeoutTask = new ResolveTask(this);
    private final Runnable sentCallback = new ReconnectTask8(this);

    private void sendRequest(final HttpRequestHeader request0, final Runnable callback)
    {
        // Any pending idle timeout is cancelled on every send attempt, even when nothing is sent
        // because the writer is blocked.
        scheduler.cancel(timeoutTask);

        // Once closed, canWrite is false and only the final request still goes out.
        if (canWrite() || request0 == lastRequest)
        {
            ready = false;
            request = ClientSession.hostOf(owner).send(scheduler, request0);
            request.enqueue(wrapCallback(callback));
            attach(request);
            request.scheduleAfter(10000);
            request.start();
        }
    }

    public HttpWriter(final ClientSession s, final Connection2 scheduler0)
    {
        super(scheduler0);
        owner = s;
    }

    public int write(final ByteSource byteSource, final int maxBytes)
    {
        // hasWritten is set for any positive maxBytes, even when the writer is blocked and 0 is
        // returned.
        if (maxBytes > 0)
            owner.hasWritten = true;

        int max;

        if (!isFinished() && canWrite())
        {
            // The result is the number of bytes taken. For example, maxBytes 4096 with 1000 bytes
            // remaining encodes and reports 1000; a finished or busy writer reports 0.
            max = Math.min(maxBytes, byteSource.remaining());
            sendRequest(buildRequest(ClientSession.bufferOf(owner).encode(byteSource, max)), sentCallback);
        }
        else
            max = 0;

        return max;
    }

    private HttpRequestHeader buildRequest(final ByteStream buffer1)
    {
        final HttpRequestHeader request = new HttpRequestHeader();
        request.setVersion("HTTP/1.1");
        request.setHeader("Cache-Control", "no-cache");
        request.setMethod("POST");
        // The Host header uses the configured host name when it is set, and otherwise the text
        // form of the node's root.
        request.setHeader("Host",
                ClientSession.hostOf(owner).host != null ? ClientSession.hostOf(owner).host : ClientSession
                        .hostOf(owner).node.root().toString());
        request.setPath("/write/" + ++sequence);
        request.setBody(buffer1);
        return request;
    }

    public void close()
    {
        if (!isFinished())
        {
            finished = true;

            // The owner's buffer supplies the trailer bytes as the body of the final request.
            lastRequest = buildRequest(ClientSession.bufferOf(owner).getTrailer());
            lastRequest.setPath("/write/FIN");
            lastRequest.setHeader("Connection", "close");

            // With no request in flight it goes out now; otherwise the in-flight request's callback
            // sends it.
            if (ready)
                sendRequest(lastRequest, new ShutdownTask3(this));
        }
    }

    static AbstractRequest requestOf(final HttpWriter writer)
    {
        return writer.request;
    }

    public boolean canWrite()
    {
        // True only when close has not been called and no request is in flight.
        return !finished && ready;
    }

    static boolean completeWriter(final HttpWriter writer, final int code)
    {
        return writer.applyStatus(code);
    }

    static boolean isFinished(final HttpWriter writer)
    {
        return writer.finished;
    }

    static ClientSession ownerOf(final HttpWriter writer)
    {
        return writer.owner;
    }

    private Runnable wrapCallback(final Runnable callback)
    {
        return new StatusCheckedRunner(this, callback);
    }

    @Override
    public String toString()
    {
        return "{%]EdJ" + owner.responseRoute() + "{%]3bL" + owner.requestRoute();
    }

    static void setReady(final HttpWriter writer, final boolean ready)
    {
        writer.ready = ready;
    }

    static Runnable sentCallbackOf(final HttpWriter writer)
    {
        return writer.sentCallback;
    }

    static HttpRequestHeader buildRequestFor(final HttpWriter writer, final ByteStream buffer)
    {
        return writer.buildRequest(buffer);
    }

    @Override
    protected void onReady()
    {
        // Each time the writer becomes ready, timeoutTask is scheduled 5000 ms out; the next
        // sendRequest cancels it.
        scheduleTask(5000L, timeoutTask);
    }

    static HttpRequestHeader lastRequestOf(final HttpWriter writer)
    {
        return writer.lastRequest;
    }

    static void sendRequestFor(final HttpWriter writer, final HttpRequestHeader request, final Runnable callback)
    {
        writer.sendRequest(request, callback);
    }

    static Connection2 connectionOf(final HttpWriter writer)
    {
        return writer.scheduler;
    }

    static Runnable timeoutTaskOf(final HttpWriter writer)
    {
        return writer.timeoutTask;
    }

    static void setRequest(final HttpWriter writer, final AbstractRequest request)
    {
        writer.request = request;
    }
}
