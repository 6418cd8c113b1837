/*
 * Runs one HTTP request to completion over pooled or new connections. onReady calls sendRequest,
 * which may follow a cached redirect. resolveTarget then chooses the proxy, a known target or a
 * parsed http address. openConnection reuses the active connection, acquires a pooled one or
 * connects fresh, and sendOnConnection writes the request built by decorateRequest. handleResponse
 * deals with interim codes, NTLM proxy auth, retries, 408 and redirects before completeWith stores
 * the headers and runs onComplete. Reads and read listeners are routed to the connection's reader
 * only after headers exist.
 */
package prirono;

import prirono.platform.AuthenticatorBase;
import prirono.platform.LogBootstrap;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;
import prirono.util.PropertyDump;

public final class HttpRequestSession extends AbstractTransfer2 {

    /**
     * Remote address taken once from the first pooled connection's channel, or null when that
     * channel's remote node has no root.
     */
    private IpAddress responseStream;
    /**
     * Read listener registered before the headers arrived; completeWith moves it to the connection
     * reader.
     */
    private Callback2 pendingListener;
    ServerLocation targetUrl;
    private AuthenticatorBase proxyConnector;
    boolean useProxy;
    HttpExchange activeConnection;
    boolean connectionReady;
    boolean retryPending;
    private boolean keepAlive;
    boolean allowCache;
    boolean ntlmAuth;
    boolean proxyStarted;
    /**
     * Counts followed redirects, cached ones included, across the whole session; handleRedirect
     * fails once the count passes six.
     */
    private int redirectCount;
    /**
     * A single ReconnectTask5 kept for the session, so releaseConnection can cancel exactly what
     * attachToCache enqueued.
     */
    private final Runnable readyCallback;
    final ConnectionContext transport;
    final ConnectOptions config;
    final HttpRequestHeader originalRequest;
    final ServerLocation requestDescriptor;
    final boolean noBody;

    private void completeWith(HttpResponse result) {
        // Requires an active connection and a response. When attachments exist, they go to the
        // channel and host is set, which stops openConnection from reusing this connection later.
        Assert.check(this.activeConnection != null);
        Assert.check(result != null);
        this.headers = result;
        if (this.attachments != null) {
            this.activeConnection.channel.setOption(9, this.attachments);
            this.activeConnection.host = "{%]jDS";
        }
        // The pending listener is attached here because the reader only serves reads once headers
        // exist.
        if (this.pendingListener != null) {
            this.activeConnection.reader.addReadListener(this.pendingListener);
        }
        this.pendingListener = null;
        this.onComplete.run();
    }

    private void handleRedirect(RedirectException redirect) {
        // proxyStarted is reset so proxy NTLM can start again for the new target. The seventh
        // redirect brings the count to 7, which is above 6, and fails with 40029.
        this.proxyStarted = false;
        this.redirectCount++;
        // give up after more than six redirects
        if (this.redirectCount > 6) {
            Log2.log((Object) (this + "{%]hSI" + this.redirectCount + "{%]dPo"), 12, "{%]kc4");
            applyStatus(40029);
            return;
        }
        sendRequest((ServerLocation) redirect);
    }

    private void openConnection(ResolvableNode target) {
        // Tries, in order, the active connection, a pooled one and then a new transfer.
        // connectionReady becomes true only on the first two paths, and handleResponse relies on
        // it to retry a 408 on a fresh connection.
        this.retryPending = false;
        if (this.activeConnection != null) {
            // A non-null host marks the connection as not reusable (it is set after attachments,
            // 101 or 408), and a different route needs another connection; both cases release it.
            if (this.activeConnection.host != null || !this.activeConnection.route.equals(target)) {
                releaseConnection();
            } else {
                this.connectionReady = true;
                sendOnConnection();
                return;
            }
        }
        // Pooled connections are skipped once a 408 retry has cleared allowCache.
        if (this.allowCache && this.transport.channel != null) {
            this.activeConnection = this.transport.channel.acquire(target);
            if (this.activeConnection != null) {
                this.connectionReady = true;
                attachToCache();
                sendOnConnection();
                return;
            }
        }
        OctoBuffer httpBuffer;
        // small requests are handed to the transfer so they can be sent right away
        if ((target instanceof TcpAddress2) || (target instanceof TcpAddress) || this.originalRequest.size() > 1000) {
            httpBuffer = null;
        } else {
            // buildRequest may set proxyStarted and choose an authenticator here, so the prebuilt
            // request already carries that state.
            httpBuffer = buildRequest().toBuffer();
        }
        // Connects with ConnectOptions.DIRECT when going through the proxy, otherwise with the
        // session's config.
        TransferSession transfer = target.connect(this.transport, this.useProxy ? ConnectOptions.DIRECT : this.config, httpBuffer);
        // startTunnel is used only without a proxy, for a TcpAddress whose transfer finished at
        // once without connecting; every other case waits for the transfer through OpenTask.
        if (this.useProxy || !transfer.isDone() || transfer.isConnected() || !(target instanceof TcpAddress)) {
            startWithCallback(transfer, new OpenTask(this, transfer, target, httpBuffer));
        } else {
            startTunnel(((TcpAddress) target).endpoint);
        }
    }

    @Override
    public int read(OctoBuffer buf, int maxLength) {
        // Returns 0 instead of reading while headers or the connection are missing.
        if (this.headers == null || this.activeConnection == null) {
            return 0;
        }
        return this.activeConnection.reader.read(buf, maxLength);
    }

    void handleResponse(HttpResponse result) {
        // keepAlive only ever turns on here, and an authenticated connection turns it on.
        this.keepAlive |= this.activeConnection.authenticated;
        int status = result.getStatusCode();
        Log2.log((Object) (this + "{%]uEM" + result.getStatusLine()), 15, "{%]kc4");
        // Interim codes other than 101 either re-attach to wait for the final response or, when
        // state.check rejects them, fail with 40018. A 101 marks the connection host so it is not
        // reused, and the response then completes like a final one.
        if (StatusCodes.isInformational(status)) {
            if (status != 101) {
                if (this.state.check(true, status, result)) {
                    this.activeConnection.attach(this);
                } else {
                    applyStatus(40018);
                }
                return;
            }
            this.activeConnection.host = "{%]3HQ";
        }
        if (status == 407) {
            this.retryPending = false;
            // NTLM is retried on the same route only when canUseNtlm holds and the proxy asks for
            // NTLM. buildRequest then sets proxyStarted, so a second 407 falls through and
            // completes.
            if (canUseNtlm() && "NTLM".equals(result.getHeader("Proxy-Authenticate")) && this.state.check(true, status, result)) {
                this.ntlmAuth = true;
                openConnection(this.activeConnection.route);
                return;
            }
        } else if (this.retryPending) {
            Log2.log((Object) (this + "{%]E6e"), 15, "{%]kc4");
            this.ntlmAuth = false;
            openConnection(this.activeConnection.route);
            return;
        }
        this.retryPending = false;
        switch (status) {
            // 303 and 305 are not followed; the session completes with the response as it is.
            case 303:
            case 305:
                break;
            case 408:
                // A 408 is retried only on a reused or pooled connection. That connection is
                // released, caching and proxy NTLM are reset, and the same route is opened anew.
                // On a fresh connection the 408 completes.
                if (this.connectionReady) {
                    this.activeConnection.host = "{%]jhT408";
                    ResolvableNode oldRoute = this.activeConnection.route;
                    releaseConnection();
                    this.allowCache = false;
                    this.proxyStarted = false;
                    openConnection(oldRoute);
                    return;
                }
                break;
            default:
                if (StatusCodes.isRedirect(status)) {
                    try {
                        RedirectException redirect = new RedirectException(this.scheduler, result);
                        // For cacheable requests whose redirect expires after now, the redirect is
                        // stored in the channel's redirectCache under the current targetUrl until
                        // redirectTime. If state.check refuses, or the redirect fails to parse,
                        // the redirect response itself completes the session.
                        if (this.state.check(this.originalRequest.isCacheable(), status, result)) {
                            Log2.log((Object) (this + "{%]WyR" + status + "{%]qxX" + redirect), 15, "{%]kc4");
                            if (this.originalRequest.isCacheable() && redirect.redirectTime > this.scheduler.now()) {
                                redirect.source = this.targetUrl;
                                this.transport.getChannel().redirectCache.put(this.targetUrl, redirect, redirect.redirectTime);
                            }
                            handleRedirect(redirect);
                            return;
                        }
                        break;
                    } catch (ParseException2 e) {
                        Log2.log((Object) (this + "{%]bZp" + e.getMessage()), 12, "{%]kc4");
                        break;
                    }
                }
                break;
        }
        completeWith(result);
    }

    @Override
    public void setWriteHandler(Callback2 listener) {
        if (this.headers != null && this.activeConnection != null) {
            // After headers exist, the listener is taken off the reader. Before that, the pending
            // listener is cleared whatever listener is passed.
            this.activeConnection.reader.removeReadListener(listener);
        } else {
            this.pendingListener = null;
        }
    }

    private void resolveTarget() {
        // A proxy is used only when it is enabled and the URL has a scheme.
        this.useProxy = this.config.proxyEnabled && this.targetUrl.scheme != null;
        if (this.useProxy) {
            openConnection(new TcpAddress2(this.config.proxyAddress));
        } else if (this.targetUrl.target != null) {
            openConnection(this.targetUrl.target);
        } else if (this.targetUrl.scheme != "http://") {
            Log2.log((Object) (this + "{%]5CR" + this.targetUrl.scheme), 12, "{%]kc4");
            applyStatus(40009);
        } else {
            try {
                openConnection(new TcpAddress(this.targetUrl.toConnectAddress()));
            } catch (ParseException2 e) {
                Log2.log((Object) (this + "{%]e7l" + this.targetUrl.host + "{%]ZAa"), 12, "{%]kc4");
                applyStatus(40037);
            }
        }
    }

    private void sendRequest(ServerLocation connectAddress) {
        if (!isDone()) {
            RedirectException cachedRedirect;
            // The redirect cache is consulted only for cacheable requests that have a channel. A
            // hit goes through handleRedirect and counts toward the six-redirect limit without
            // contacting the server.
            if (!this.originalRequest.isCacheable() || this.transport.channel == null || (cachedRedirect = (RedirectException) this.transport.channel.redirectCache.lookup(connectAddress)) == null) {
                this.targetUrl = connectAddress;
                resolveTarget();
                return;
            }
            Log2.log((Object) ("{%]vjB" + connectAddress + "{%]qxX" + cachedRedirect), 15, "{%]kc4");
            handleRedirect(cachedRedirect);
        }
    }

    private HttpRequestHeader buildRequest() {
        // Starting NTLM sets proxyStarted, so canUseNtlm is false after the first attempt. The
        // authenticator comes from the config's authFactory, or from the platform when none is
        // set.
        if (this.ntlmAuth && canUseNtlm()) {
            clearState();
            this.proxyStarted = true;
            if (this.config.authFactory != null) {
                this.proxyConnector = this.config.authFactory.getAuthenticator();
            } else {
                this.proxyConnector = LogBootstrap.getPlatform().getAuthenticator();
            }
            Log2.log((Object) (this + "{%]pSO"), 12, "{%]kc4");
        }
        // Always builds from originalRequest, so retries and redirects do not stack changes left
        // by earlier attempts.
        return decorateRequest(this.originalRequest, this.targetUrl.path, true);
    }

    static boolean checkAccepted(HttpRequestSession session, int responseCode) {
        return session.applyStatus(responseCode);
    }

    @Override
    public boolean isReading() {
        if (this.headers == null) {
            return this.pendingListener != null;
        }
        return this.activeConnection != null ? this.activeConnection.reader.isReadable() : false;
    }

    private boolean canUseNtlm() {
        // True only when a proxy is in use, NTLM has not started yet, and the active connection,
        // if there is one, is not authenticated.
        return this.useProxy && !this.proxyStarted && (this.activeConnection == null || !this.activeConnection.authenticated);
    }

    private void releaseConnection() {
        // The ready callback is cancelled before the connection is handed back through retry and
        // dropped.
        clearState();
        if (this.activeConnection != null) {
            this.activeConnection.cancel(this.readyCallback);
            this.activeConnection.retry();
            this.activeConnection = null;
        }
    }

    private void sendOnConnection() {
        HttpRequestHeader request = buildRequest();
        this.activeConnection.writeTo(request);
        this.activeConnection.attach(this);
    }

    private HttpRequestHeader decorateRequest(HttpRequestHeader request, String path, boolean connectionKeepAlive) {
        // Works on a copy so originalRequest stays unchanged. Through a proxy the URI becomes
        // scheme plus host plus path; when connecting directly it is the path alone.
        request = new HttpRequestHeader(request);
        request.setHeader("Host", this.targetUrl.host);
        if (this.useProxy) {
            request.setUri(new StringBuilder(String.valueOf(this.targetUrl.scheme)).append(this.targetUrl.host).append(path).toString());
        } else {
            request.setUri(path);
        }
        if (this.targetUrl.scheme != null) {
            request.useAbsoluteUri();
        }
        String authorization = (String) this.owner.getSetting(Setting.authorization);
        if (authorization != null) {
            // Values starting with octodigest: are split on ':' and passed to DigestAuth: three
            // parts give two arguments, and four or more give three. Fewer than three parts add no
            // header. Any other value is sent unchanged as the Authorization header.
            if (authorization.startsWith("octodigest:")) {
                String[] args = PropertyDump.split(authorization, ':', true);
                if (args.length == 3) {
                    new DigestAuth(this.scheduler, args[1], args[2]).authorize(request);
                } else if (args.length >= 4) {
                    new DigestAuth(this.scheduler, args[1], args[2], args[3]).authorize(request);
                }
            } else {
                request.addHeader("Authorization", authorization);
            }
        }
        // Connection: keep-alive is sent only until the connection is known to keep alive; after
        // that the header is removed.
        if (connectionKeepAlive) {
            if (request.getVersion() == "HTTP/1.0") {
                request.setVersion("HTTP/1.1");
            }
            if (this.activeConnection == null || !this.activeConnection.keepAlive) {
                request.addHeader("Connection", "keep-alive");
            } else {
                request.removeHeader("Connection");
            }
        }
        return request;
    }

    @Override
    public void setReadyHandler(Callback2 listener) {
        if (this.headers != null && this.activeConnection != null) {
            // Listeners set before headers exist are held in pendingListener, replacing any
            // earlier one, until completeWith attaches it.
            this.activeConnection.reader.addReadListener(listener);
        } else {
            this.pendingListener = listener;
        }
    }

    @Override
    public String getName() {
        return this.owner.usesHost() ? "{%]e1g" + this.owner.host : this.owner.node.root().toString();
    }

    static HttpResponse getResponse(HttpRequestSession session) {
        return session.headers;
    }

    public HttpRequestSession(ConnectionContext transport, HttpRoute route, ConnectOptions config, HttpRequestHeader request) {
        super(transport.connection, route);
        this.allowCache = true;
        this.ntlmAuth = false;
        this.proxyStarted = false;
        this.redirectCount = 0;
        this.readyCallback = new ReconnectTask5(this);
        this.transport = transport;
        this.config = config;
        this.originalRequest = request;
        this.requestDescriptor = new ServerLocation(route, request);
        String method = this.originalRequest.getMethod();
        this.noBody = method == "HEAD" || method == "CONNECT";
        // ntlmAuth starts true only when the proxy is enabled and an authFactory is configured,
        // overriding the false set above.
        this.ntlmAuth = config.proxyEnabled && config.authFactory != null;
    }

    static Runnable getReadyCallback(HttpRequestSession session) {
        return session.readyCallback;
    }

    private void attachToCache() {
        // The remote address is taken only once; later pooled connections keep the first value.
        if (this.responseStream == null) {
            HostPort2 endpoint = this.activeConnection.channel.getRemoteNode().root();
            this.responseStream = endpoint != null ? endpoint.getAddress() : null;
        }
        this.activeConnection.enqueue(this.readyCallback);
    }

    private void startTunnel(HostPort endpoint) {
        AddressResolver resolver = new AddressResolver(this.scheduler, endpoint);
        startWithCallback(resolver, new SessionStarter2(this, resolver, endpoint));
    }

    private void clearState() {
    }

    @Override
    protected void onReady() {
        // A session without config fails with 40027 instead of sending.
        if (this.config == null) {
            applyStatus(40027);
        } else {
            sendRequest(this.requestDescriptor);
        }
    }

    @Override
    public long getLength() {
        // HEAD and CONNECT responses carry no body, whatever Content-Length says.
        return this.noBody ? 0L : this.headers.getContentLength();
    }

    @Override
    protected void onStart() {
        // The connection is released before the base onStart hands scheduled runnables back.
        releaseConnection();
        super.onStart();
    }

    static void startWith(HttpRequestSession session, ResolvableNode resolver) {
        session.openConnection(resolver);
    }

    @Override
    public String translate(String prefix) {
        return this.requestDescriptor.describeWith(prefix, this.originalRequest.getMethod());
    }

    static void sendNow(HttpRequestSession session) {
        session.sendOnConnection();
    }
}
