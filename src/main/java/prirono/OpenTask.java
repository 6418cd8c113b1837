package prirono;

import prirono.util.OctoBuffer;

/**
 * Runs once a request's new connection is open: the connection becomes the session's exchange.
 * A request that was handed to the transfer in httpBuffer has already gone out, so the session
 * only waits for the reply; otherwise the request is sent now. A transfer that did not connect
 * finishes the session with its code.
 */
final class OpenTask implements Runnable {
    private final HttpRequestSession session;
    private final TransferSession transfer;
    private final ResolvableNode route;
    private final OctoBuffer httpBuffer;

    OpenTask(HttpRequestSession session, TransferSession transfer, ResolvableNode route, OctoBuffer httpBuffer) {
        this.session = session;
        this.transfer = transfer;
        this.route = route;
        this.httpBuffer = httpBuffer;
    }

    @Override
    public void run() {
        if (!transfer.isConnected()) {
            HttpRequestSession.checkAccepted(session, transfer.getCode());
            return;
        }
        // A fresh connection is not marked ready, so a 408 on it is not retried.
        session.activeConnection = new HttpExchange(transfer, route);
        session.connectionReady = false;
        if (httpBuffer != null) {
            session.activeConnection.attach(session);
        } else {
            HttpRequestSession.sendNow(session);
        }
    }

    @Override
    public String toString() {
        return "open " + route + " for " + session;
    }
}
