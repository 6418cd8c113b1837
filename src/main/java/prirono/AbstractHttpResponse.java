/*
 * Base for answering one request. Status helpers build an HttpResponse, and sendHeaders lets the
 * subclass add its headers, fills in Date when it is missing, serializes the response into the
 * shared headers buffer and asks the subclass to flush. Once markFinished has run, sendHeaders and
 * the helpers routed through it write nothing. The transport side (connection, queue, channel and
 * flush) is left to subclasses. markFinished also uses getConnectionQueue to drop any pending
 * callback.
 */
package prirono;

import prirono.util.OctoBuffer;

public abstract class AbstractHttpResponse implements Connectable, RequestContext {

    public long contentLength;
    private boolean finished;
    private TaskQueue2 connection;
    private Runnable pendingCallback;
    public final OctoBuffer headers = new OctoBuffer();
    private String requestUri;
    private String requestPath;

    public final String getRequestUri() {
        return this.requestUri;
    }

    protected AbstractHttpResponse(String requestUri, String requestPath) {
        this.requestUri = requestUri;
        this.requestPath = requestPath;
    }

    /**
     * Does nothing once finished. writeResponseHeaders runs first, so a Date header it adds is
     * seen by the check below. The buffer is written before flushResponse so the flush has
     * something to send.
     */
    public final void sendHeaders(HttpResponse header) {
        if (!this.finished) {
            writeResponseHeaders(header);
            if (header.getHeader("Date") == null) {
                Connection2 config = getConfig();
                // Date is filled in only when the clock is synced; otherwise the response goes out
                // without one.
                if (config.isClockSynced()) {
                    header.pause(config.currentDate());
                }
            }
            header.writeTo(this.headers);
            flushResponse();
        }
    }

    public final String getRequestPath() {
        return this.requestPath;
    }

    /** Answers the request with response, as sendHeaders does. */
    @Override
    public final void respond(HttpResponse response) {
        sendHeaders(response);
    }

    /** The executor the request arrived on. */
    @Override
    public final Connection2 getTimer() {
        return getConfig();
    }

    /**
     * Looks up the reason phrase for status and sends a header-only response through
     * sendStatusLine.
     */
    public final void sendStatus(int status) {
        sendStatusLine(status, HttpUtil.reasonPhrase(status));
    }

    public final void sendStatusLine(int status, String reason) {
        Log2.log((Object) ("{%]lyF" + this + "{%]ZAC\n" + status + " " + reason), 10, "{%]/rw");
        sendHeaders(new HttpResponse(status, reason));
    }

    public final void sendNotFound() {
        // CR and LF in the URI are replaced by spaces because the text becomes the reason phrase
        // on the status line, and a line break there would split the response head.
        sendStatusLine(404, ("This URL does not exist: " + this.requestUri + this.requestPath).replace('\r', ' ').replace('\n', ' '));
    }

    /**
     * A second call only raises a quiet assertion and carries on, leaving the flag true. A pending
     * callback is cancelled on the connection, when one is set, and removed from the subclass's
     * connection queue.
     */
    protected final void markFinished() {
        if (this.finished) {
            Assert.checkQuietWithMessage(false, "{%]U++" + this);
        }
        this.finished = true;
        if (this.pendingCallback != null) {
            if (this.connection != null) {
                this.connection.cancel(this.pendingCallback);
            }
            getConnectionQueue().removeCallback(this.pendingCallback);
        }
    }

    public final boolean isFinished() {
        return this.finished;
    }

    @Override
    public String toString() {
        return "{%]6g4" + getConnection().getRequestUri();
    }

    public abstract void sendBody(int code, MessageHandler codec);

    protected abstract void writeResponseHeaders(HttpResponse httpHeader);

    public abstract HttpRequestHeader getConnection();

    public abstract ResolvableNode getRequest();

    public abstract ResolvableNode getResponseDescriptor();

    public abstract Session3 getConnectionQueue();

    public abstract void flushResponse();

    public abstract ByteChannel getContext();
}
