/*
 * Timed request that carries its route, callback, arguments, filter, size limit and policy;
 * subclasses fill in response, which getBuffer hands out once the task is done.
 */
package prirono;

public abstract class AbstractRequest extends AbstractTimedTask {

    /**
     * Does this request stream.
     */
    public boolean isStreaming() {
        return false;
    }

    /**
     * Retrieve the buffer of the request
     */
    public final HttpResponse getBuffer() {
        // getBuffer is meant to be called only after the request is done; the quiet check flags
        // early calls but still returns the field.
        Assert.checkQuiet(isDone());
        return response;
    }

    /**
     * Return a string describing the request.
     */
    public abstract String describe();

    public abstract String toString();

    protected AbstractRequest(Connection2 connection,
            HttpRoute config) {
        super(connection);
        this.config = config;
    }

    public IntCallback callback;
    public Object[] args;
    public PacketFilter filter;
    /**
     * 5 << 20 is 5,242,880 bytes, that is 5 MiB.
     */
    public long maxSize = (long)5 << 20;
    public PolicyCheck mode = PolicyCheck.defaultPolicy;
    public final HttpRoute config;
    protected HttpResponse response;
}
