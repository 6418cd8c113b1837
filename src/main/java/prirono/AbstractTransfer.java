package prirono;

import prirono.util.OctoBuffer;

/** Abstract base class for transfer implementations. */
abstract public class AbstractTransfer extends AbstractTimedTask implements  ByteChannel {
         public final HttpRoute owner;
    public PolicyCheck state = PolicyCheck.defaultPolicy;


    protected HttpResponse headers;

    public Object[] attachments;
    public Runnable onComplete;

    /**
     * A read with no explicit limit takes at most 50000.
     */
    @Override public final int read(OctoBuffer target) {
        return read(target, 50000);
    }


    protected AbstractTransfer(Connection2 cfg, HttpRoute requests) {
        super(cfg);
        this.owner = requests;
    }

    public final HttpResponse getHeaders() {
        return headers;
    }

    @Override
    public final String toString() {
        // The text comes from the subclass's translate.
        return translate("{%]3IX");
    }

    public abstract String getName();
    public abstract String translate(String value);

    public abstract long getLength();

    /**
     * Ends the transfer with the given code; close ends a transfer still open with 40004.
     */
    public final void setFlags(int code) {
        applyStatus(code);
    }

    public final void close() {
        shutdown();
    }
}
