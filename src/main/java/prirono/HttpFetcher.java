/*
 * Fetches through a proxy that needs authentication. When ready, it takes the proxy's
 * authenticator, switches the request to HTTP/1.1 with a user agent and starts an HttpConnector
 * with a ProxyAuthTask callback. Without an authenticator the result is empty and the fetch fails
 * with status 40001. The static accessors let the callback read and set the result and status.
 */
package prirono;

import prirono.platform.AuthenticatorBase;

public final class HttpFetcher extends AbstractTimedTask {
    String result;
    final Session3 client;
    private final HttpRequestHeader request;
    private final ConnectOptions proxy;

    public HttpFetcher(Session3 client, HttpRequestHeader request, ConnectOptions proxy) {
        super(client.getConfig());
        this.client = client;
        this.request = request;
        this.proxy = proxy;
    }

    @Override
    protected void onReady() {
        if (this.proxy.authenticator != null) {
            AuthenticatorBase authenticator = this.proxy.authenticator.getAuthenticator();
            if (authenticator != null) {
                this.setAuthenticator(authenticator);
                this.request.setProtocol("HTTP/1.1");
                this.request.addUserAgent();
                Log2.log(this.request, "{%]dVB" + this.client, 15, "{%]ZSx");
                HttpConnector connector = new HttpConnector(this.client, this.request, false, false, null);
                this.startWithCallback(connector, new ProxyAuthTask(this, connector, authenticator));
                return;
            }
        }

        // An empty result is set before failing, so getResult returns "" rather than null on this
        // path.
        this.result = "";
        this.failWith(40001);
    }

    public String getResult() {
        return this.result;
    }

    /**
     * The authenticator is shut down when this fetch ends.
     */
    private void setAuthenticator(AuthenticatorBase authenticator) {
        submit(authenticator);
    }

    private void failWith(int code) {
        applyStatus(code);
    }

    static Session3 getClient(HttpFetcher fetcher) {
        return fetcher.client;
    }

    static void setResult(HttpFetcher fetcher, String result) {
        fetcher.result = result;
    }

    static HttpRequestHeader requestOf(HttpFetcher fetcher) {
        return fetcher.request;
    }

    static String readResult(HttpFetcher fetcher) {
        return fetcher.result;
    }

    static boolean checkCode(HttpFetcher fetcher, int code) {
        // Returns whatever applyStatus reports for the code.
        return fetcher.applyStatus(code);
    }
}
