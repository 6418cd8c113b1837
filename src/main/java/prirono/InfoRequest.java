package prirono;

import prirono.util.ByteSource;
import prirono.util.BufferException2;

/**
 * One HTTP poll request. It sends the fin request when flag is set, and otherwise the payload
 * copied at construction.
 */
public final class InfoRequest extends AbstractTimedTask {
    final HttpPollConnection owner;
    private byte[] payload;
    private final Runnable task= new ConnectTask7(this);
    private boolean flag;
    AbstractRequest pending;

    @Override
    protected void onReady() {
        HttpRequestHeader msg= flag 
            ? HttpPollConnection.buildFinRequest(owner)
            : HttpPollConnection.buildRequest(owner, payload);
        Log2.logAt("{%]Z1I" + this + 
            "{%]dTz" + msg.describeSlots(), 15, "{%]Rt/");
        pending= HttpPollConnection.requestBuilderOf(owner)
            .sendRequest(getTransport2(), owner.id, msg);
        startWithCallbacks(pending, task, getConfigNullSafe(pending));
    }

    public InfoRequest(HttpPollConnection owner, 
        ByteSource payload, 
        int payloadLength, 
        boolean paymentFlag) 
        throws BufferException2 
    {
        super(owner.getConfig());

        this.owner= owner;
        // A zero or negative length leaves payload null.
        if (payloadLength > 0) {
            this.payload= payload.readBytes2(payloadLength);
        }
        this.flag= paymentFlag;
    }

    static HttpPollConnection ownerOf(InfoRequest request) {
        return request.owner;
    }

    static boolean isAcceptable(InfoRequest request, int status) {
        // Returns whatever setErrorCode reports for this status.
        return request.applyStatus(status);
    }

    static boolean acceptsTarget(InfoRequest request, SslChannel channel) {
        return request.offerTask(channel);
    }
}
