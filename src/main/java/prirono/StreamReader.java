package prirono;

import java.net.HttpURLConnection;

import prirono.util.Content;
import prirono.DataSource;

/**
 * Long-poll reader. Each incoming request is held until write() supplies data or 10 s pass
 * (ResponseTask2). A 40 s timeout is scheduled at start and again on each request.
 */
public final class StreamReader extends HttpTask
{
    final DualChannelTransport owner;
    private       boolean                     closing = false;
    private       boolean                     waiting = false;
    private       RequestContext              context = null;
    private final Runnable                    timeoutTask;
    private final Runnable                    responseTask;

    private final HttpRoute route;
    private final ConnectionContext session;

    /**
     * Always 16 KiB, whatever the id.
     */
    public int getBufferSize(String id)
    {
        return 16384;
    }
    private HttpResponse createResponse(int statusCode,
                   prirono.util.ByteStream content)
    {
        HttpResponse response = new HttpResponse();
        response.setVersion("HTTP/1.1");
        response.setHeader("Cache-Control","no-cache");
        response.setStatus(statusCode);
        response.setBody(content);
        return response;
    }
    
    public void onRequest(RequestContext ctx)
    {
        timer.schedule(40000L, timeoutTask);
        context = ctx;
        // When closing, the request is answered at once with the encoder's closing body: 204 in
        // mode 1, 200 otherwise. The channel is then released.
        if (closing)
        {
            int responseCode = (FrameHeader.getMode(DualChannelTransport.getBuffer(owner)) == 1) ?
                                HttpURLConnection.HTTP_NO_CONTENT
                             :
                                HttpURLConnection.HTTP_OK;
            HttpResponse response = createResponse(responseCode, DualChannelTransport.getBuffer(owner).getTrailer());
            context.respond(response);
            
            DualChannelTransport.stopReceiver(owner);
        }
        else
        {
            // Otherwise the request is held. The 10 s response task is scheduled, and its
            // canceller is registered as cleanup.
            waiting = true;
            owner.onCallbackChanged();
            context.getTimer().schedule(10000L, responseTask);
            addCleanup(context.getTimer().canceller(responseTask));
        }
    }

    public String toString() 
    {
        return "{%]40a"+owner.responseRoute()+"{%]3bL"+owner.requestRoute();
    }

    public void markClosing()
    {
        closing = true;
    }

    public int write(prirono.util.ByteSource data, int amount)
    {
        // Any positive amount marks the owner active, even when nothing is taken.
        if (amount > 0)
        {
            owner.active = true;
        }
        int readCount;
        // Takes nothing (returns 0) when finished, when no request is held, or when closing.
        if (isFinished() || !waiting || closing)
        {
            readCount = 0;
        }
        else
        {
            // A held request is answered even when readCount is 0.
            readCount = Math.min(amount, data.available());
            if (readCount > 0)
            {
                owner.active = true;
            }
            // waiting is cleared and the 10 s task cancelled before responding, so ResponseTask2
            // cannot answer the same request a second time.
            waiting = false;
            context.getTimer().cancel(responseTask);
            HttpResponse response = createResponse(HttpURLConnection.HTTP_OK, DualChannelTransport.getBuffer(owner).encode(data, readCount));
            context.respond(response);
        }
        return readCount;
    }

    public boolean isWaiting()
    {
        return waiting;
    }
    
    protected void onStart()
    {
        attach(route.request(session, this));
        timer.schedule(40000L, timeoutTask);
        addCleanup(timer.canceller(timeoutTask));
    }

    static boolean finishReader(StreamReader a, int b)
    {
        return a.finish(b);
    }

    static RequestContext contextOf(StreamReader a)
    {
        return a.context;
    }

    static DualChannelTransport channelOf(StreamReader a)
    {
        return a.owner;
    }

    static HttpResponse responseFor(StreamReader a, int b, prirono.util.ByteStream c)
    {
        return a.createResponse(b,c);
    }

    static void setWaiting(StreamReader a, boolean b)
    {
        a.waiting = b;
    }

    public StreamReader(DualChannelTransport owner, Connection2 c, ConnectionContext session, HttpRoute h)
    {
        super(c);
        this.owner = owner;
        this.timeoutTask = new TimeoutHandler(this);
        this.responseTask = new ResponseTask2(this);
        this.session = session;
        // Reads go to the given route's path with "/read" appended.
        this.route = new HttpRoute(h.node, h.path+"/read", h.host, h.nodelayMode);
    }
}
