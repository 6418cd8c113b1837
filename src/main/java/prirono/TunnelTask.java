package prirono;

/**
 * Runs once the proxy's authentication is settled (the fetcher ended with 40001). Without an
 * authorization line the CONNECT request already went out with the connection, so only the
 * proxy's answer is read. With one, the CONNECT request is sent again carrying it, and then the
 * answer is read. The answer goes to check.
 */
public class TunnelTask implements Runnable {
    final ProxyConnectTask owner;
    private final HttpFetcher fetcher;
    private final SessionTask3 response;
    private final Runnable check;

    TunnelTask(ProxyConnectTask owner, HttpFetcher fetcher, SessionTask3 response, Runnable check) {
        this.owner = owner;
        this.fetcher = fetcher;
        this.response = response;
        this.check = check;
    }

    @Override
    public void run() {
        String auth = HttpFetcher.readResult(this.fetcher);
        if (auth == null || auth.length() == 0) {
            ProxyConnectTask.runWith(this.owner, this.response, this.check);
        } else {
            // The result is a whole "Name: value\r\n" header line.
            HttpRequestHeader request = HttpFetcher.requestOf(this.fetcher);
            int colon = auth.indexOf(':');
            request.setHeader(auth.substring(0, colon), auth.substring(colon + 1).trim());
            StreamSession2 writer = new StreamSession2(this.owner.connection, request.toBuffer());
            ProxyConnectTask.runWith(this.owner, writer,
                    ProxyConnectTask.wrapWith(this.owner, this.response, this.check));
        }
    }
}
