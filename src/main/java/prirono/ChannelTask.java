package prirono;

/**
 * Opens a session to one host. The helper runnables fill in the state, result, response and
 * callback through the static accessors.
 */
public final class ChannelTask extends AbstractTimedTask {
    private StreamSession2 state;
    private RequestBuilder session;
    private final Runnable stateRunner = new StateTask(this);

    private final Runnable retryRunner = new ConnectionStarter(this);

    private final Runnable timeoutRunner = new ConnectStepTask(this);

    private Session3 callback;
    private final ConnectionContext context;
    private final HostPort host;
    private final HttpRequestHeader requestHeader;
    private final boolean secure;
    private final boolean proxied;
    private boolean stopped = false;
    private ConnectOptions request;
    private SessionTask3 result;
    private HttpResponse response;
    private int resultCode;

    static void setConnection(ChannelTask y, Session3 n) {
        y.callback = n;
    }

    static Runnable getListener(ChannelTask y) {
        return y.retryRunner;
    }

    /**
     * The callback is shut down here only once the task is ready. The stopped flag is always set,
     * so a later success still shuts it down.
     */
    public void stop() {
        if (this.isReady() && this.callback != null) {
            this.callback.shutdown();
        }
        this.stopped = true;
    }

    static void setResponse(ChannelTask y, HttpResponse rsp) {
        y.response = rsp;
    }

    static RequestBuilder getConnectTask(ChannelTask y) {
        return y.session;
    }

    static StreamSession2 getSession(ChannelTask y) {
        return y.state;
    }

    public ChannelTask(ConnectionContext ctx, HostPort host, HttpRequestHeader request, boolean sslWasOK, boolean usingProxy) {
        super(ctx.connection);
        this.context = ctx;
        this.host = host;
        this.requestHeader = request;
        this.secure = sslWasOK;
        this.proxied = usingProxy;
    }

    public void setRequest(ConnectOptions connectIn) {
        this.request = connectIn;
    }

    @Override
    protected void onStart() {
        // Does nothing once the task is ready. Connect options are resolved from the context's
        // timers only when setRequest gave none.
        if (!this.isReady()) {
            HttpRoute route = new HttpRoute("", this.host);


            if (this.request == null) {
                this.request = context.getProxyConfig().resolve(route);
            }

            this.session = route.connect(this.context, this.request, null);
            this.session.enqueue(this.timeoutRunner);
            attach(this.session);
        }
    }

    static Session3 getCallback(ChannelTask y) {
        return y.callback;
    }

    static HttpRequestHeader getConnection(ChannelTask y) {
        return y.requestHeader;
    }

    @Override
    protected void onStateChange(int newState) {
        // The pending task is cancelled before the new code is recorded.
        cancelPendingTask();
        this.resultCode = newState;
        // keep the callback only on success, unless the task was stopped meanwhile
        if (this.callback != null) {
            if (newState != 40001 || this.stopped) {
                this.callback.shutdown();
            }
        }
    }

    static boolean checkStatus(ChannelTask y, int u) {
        return y.applyStatus(u);
    }


    public HttpResponse getResponse() {
        return this.response;
    }

    static void setState(ChannelTask y, StreamSession2 o) {
        y.state = o;
    }

    static SessionTask3 getResult(ChannelTask y) {
        return y.result;
    }

    static boolean handleSsl(ChannelTask y, SslChannel w) {
        return y.offerTask(w);
    }

    static Runnable stateRunnerOf(ChannelTask y) {
        return y.stateRunner;
    }

    static boolean canRetry(ChannelTask y) {
        return y.secure;
    }

    static boolean isProxiedOf(ChannelTask y) {
        return y.proxied;
    }

    static void setTarget(ChannelTask y, SessionTask3 p) {
        y.result = p;
    }

    static boolean fail(ChannelTask y, int code) {
        return y.applyStatus(code);
    }

    static boolean applyStatus(ChannelTask y, int code) {
        return y.applyStatus(code);
    }

    static void setSession(ChannelTask y, StreamSession2 o) {
        y.state = o;
    }

    static Session3 getContext(ChannelTask y) {
        return y.callback;
    }

    static void setChannel(ChannelTask y, SslChannel w) {
        y.attach(w);
    }

    static SessionTask3 getTarget(ChannelTask y) {
        return y.result;
    }

    static void setRetryRunner(ChannelTask y, SessionTask3 p) {
        y.attach(p);
    }
}
