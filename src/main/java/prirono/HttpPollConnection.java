package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/**
 * The client end of an Http10Channel: a byte stream carried by plain HTTP/1.0 requests. A first
 * request on the channel's path gets the client id (header octo-http10-clientid); from then on
 * every request goes to path/clientId. Data to send is the body of a POST (one at a time), and
 * polls, POSTs without a body, fetch what the server has for the client from the response bodies.
 * Closing sends a POST to path/clientId/fin.
 */
public final class HttpPollConnection extends AbstractStream {
    /** The most a single request carries. */
    private static final int MAX_SEND = 65536;
    /** The pause between polls that brought nothing. */
    static final long POLL_INTERVAL = 5000L;

    private final ConnectionContext context;
    private final Http10Channel node;
    private final Http10Channel localNode;
    private final TransferSession result;
    /** The options every request of this connection is sent with. */
    final ConnectOptions id;
    final HttpRoute baseRoute;
    HttpRoute sendRoute;
    String clientId;
    /** The first request, which gets the client id. */
    AbstractRequest connection;
    /** Set while no send is under way. */
    boolean ready;
    /** Data given before the connection was up; sent first. */
    OctoBuffer pendingOutput;
    private boolean connected;
    private final OctoBuffer input = new OctoBuffer();
    private InfoRequest infoRequest;
    private final Runnable pollTask = new ConnectTask(this);
    private boolean notifyPosted;
    private final Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            notifyPosted = false;
            fireCallbacks(input.size() > 0, ready && connected);
        }

        @Override
        public String toString() {
            return "notify " + HttpPollConnection.this;
        }
    };

    HttpPollConnection(ConnectionContext context, Http10Channel node, ConnectOptions options, OctoBuffer content,
            TransferSession result) {
        this.context = context;
        this.node = node;
        this.id = options;
        this.result = result;
        this.baseRoute = node.channel;
        this.sendRoute = node.channel;
        this.pendingOutput = content;
        this.clientId = Integer.toHexString(prirono.util.ByteUtils.random.nextInt() & 0x7fffffff);
        HostPort2 local = HostPort2.ANY;
        this.localNode = new Http10Channel(new HttpRoute(local, "/(client)", "http://" + local.toString()));
        queue(new Runnable() {
            @Override
            public void run() {
                // Once finished, no poll is pending and none is under way.
                if (infoRequest != null) {
                    infoRequest.shutdown();
                }
                // A connection that ends before it was handed over fails its connect.
                if (!connected) {
                    HttpPollConnection.this.result.fail(getStatus());
                }
            }

            @Override
            public String toString() {
                return "cleanup " + HttpPollConnection.this;
            }
        });
    }

    /**
     * Sends the first request; ConnectCheckTask takes its answer.
     */
    void start() {
        HttpRequestHeader request = new HttpRequestHeader();
        request.setMethod("GET");
        request.setVersion("HTTP/1.0");
        request.setHeader("Cache-Control", "no-cache");
        request.setPath(baseRoute.path + "/connect");
        connection = baseRoute.sendRequest(context, id, request);
        connection.enqueue(new ConnectCheckTask(this));
        connection.start();
    }

    void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * The connection is up: it becomes the result of the connect.
     */
    void setConnected(boolean connected) {
        this.connected = connected;
        if (connected) {
            result.handleResult(this);
        }
    }

    Session3 output() {
        return this;
    }

    Runnable pollTask() {
        return pollTask;
    }

    void addCleanup(Runnable cleanup) {
        queue(cleanup);
    }

    void fail(int code) {
        applyStatus(code);
    }

    static void fail(HttpPollConnection owner, int code) {
        owner.fail(code);
    }

    static void setInfoRequest(HttpPollConnection owner, InfoRequest request) {
        owner.infoRequest = request;
    }

    static HttpRoute requestBuilderOf(HttpPollConnection owner) {
        return owner.sendRoute;
    }

    static HttpRequestHeader buildRequest(HttpPollConnection owner, byte[] payload) {
        HttpRequestHeader request = owner.newRequest(owner.sendRoute.path);
        if (payload != null) {
            request.setBytes(payload);
        }
        return request;
    }

    static HttpRequestHeader buildFinRequest(HttpPollConnection owner) {
        return owner.newRequest(owner.sendRoute.path + "/fin");
    }

    /**
     * Takes data the server sent for this client.
     */
    static void deliver(HttpPollConnection owner, ByteSource data) {
        if (data.remaining() > 0 && !owner.isFinished()) {
            owner.input.appendAll(data);
            owner.onCallbackChanged();
        }
    }

    private HttpRequestHeader newRequest(String path) {
        HttpRequestHeader request = new HttpRequestHeader();
        request.setMethod("POST");
        request.setVersion("HTTP/1.0");
        request.setHeader("Cache-Control", "no-cache");
        request.setPath(path);
        return request;
    }

    @Override
    public int read(OctoBuffer destination, int max) {
        if (input.size() == 0) {
            return isFinished() ? -1 : 0;
        }
        return destination.appendN(input, max);
    }

    /**
     * Starts a send when none is under way; its end (ConnectTask4) lets the next one go.
     */
    @Override
    public int write(ByteSource source, int max) {
        int n = Math.min(Math.min(source.remaining(), max), MAX_SEND);
        if (n <= 0 || !ready || !connected || isFinished()) {
            return 0;
        }
        InfoRequest request;
        try {
            request = new InfoRequest(this, source, n, false);
        } catch (prirono.util.BufferException2 e) {
            Log2.log((Object) e.getMessage(), 5, "{%]Rt/");
            fail(40025);
            return 0;
        }
        ready = false;
        request.start();
        request.enqueue(new ConnectTask4(this, request));
        return n;
    }

    /**
     * Tells the server that this client is gone; the answer is not waited for.
     */
    @Override
    protected void onClose() {
        if (connected) {
            try {
                new InfoRequest(this, ByteSource.EMPTY, 0, true).start();
            } catch (prirono.util.BufferException2 e) {
                Log2.log((Object) e.getMessage(), 5, "{%]Rt/");
            }
        }
    }

    /**
     * The callbacks are told on the connection's executor, never inside the call that set them.
     */
    @Override
    protected void onCallbackChanged() {
        if (!notifyPosted) {
            notifyPosted = true;
            getConfig().runLater(notifyTask);
        }
    }

    @Override
    public Object get(int key, Object value) {
        return null;
    }

    @Override
    public ResolvableNode requestRoute() {
        return node;
    }

    @Override
    public ResolvableNode responseRoute() {
        return localNode;
    }

    @Override
    public Connection2 getConfig() {
        return context.connection;
    }

    @Override
    public int available() {
        return input.size();
    }

    @Override
    public String toString() {
        return "HTTP/1.0 " + clientId + " " + sendRoute;
    }
}
