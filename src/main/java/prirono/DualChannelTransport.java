/*
 * Stream built from two HTTP stream transports. An HttpFetch sender supplies what read returns,
 * and a StreamReader receiver takes what write gives, so each direction runs as its own child
 * stream under one owner connection. The constructor attaches and starts both children and
 * registers a wrapped drain task. The first callback change schedules that drain task once through
 * the owner. Package-level static accessors let other classes reach private state such as the
 * frame buffer, the limit and the stop methods.
 */
package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

public final class DualChannelTransport extends AbstractStream {
    
    /**
     * Guards onCallbackChanged so the drain task is queued only once; setStarted can reset it from
     * outside.
     */
    private boolean started = false;    
    /** Set by the receiver once data has come to it. */
    boolean active = false;
    /** Set by the sender once a read has asked it for data. */
    boolean readRequested = false;
    private final Runnable wakeup = new QueueDrainTask(this);
    private final HttpStreamTransport primary;
    private final HttpStreamTransport secondary;
    private final HttpFetch sender;
    private final StreamReader receiver;
    private int limit;
    private FrameHeader buffer;
    private Connection2 owner;
    
    public DualChannelTransport(Connection2 owner, 
            HttpStreamTransport primary,
            HttpStreamTransport secondary, 
            ConnectionContext context, HttpRoute route, ByteSource source, boolean isOpen, int frame, int threads) {
        this.primary = primary;
        this.secondary = secondary;
        limit = frame;
        // The frame header is sized by the frame value and thread count passed in, and the same
        // frame value is kept as limit.
        buffer = new FrameHeader(frame, threads);
        this.owner = owner;
        sender = new HttpFetch(this, owner, context, route, source);
        attachStream(sender);        
        sender.start();
        receiver = new StreamReader(this, owner, context, route);
        attachStream(receiver);        
        receiver.start();
        // The drain task is attached in the owner's wrapped form, while onCallbackChanged posts
        // the unwrapped one through runLater.
        attachTask(getConfig().wrap(wakeup));
    } 

    private void stopSender() {
        Log2.log((Object)("{%]j+0" + requestRoute()), 20, "{%]kIw");
        // The sender is detached before it is shut down, so the parent no longer holds it while it
        // stops; stopReceiver follows the same order.
        detachStream(sender);
        sender.shutdown();
    }
    
    private void stopReceiver() {
        Log2.log((Object)("{%]ChZ" + requestRoute()), 20, "{%]kIw");
        detachStream(receiver);
        receiver.shutdown();
    } 
    
    @Override
    public Connection2 getConfig() {
        return owner;
    }

    @Override
    protected void onCallbackChanged() {
        if(!started) {
            Connection2 owner = getConfig();
            owner.runLater(wakeup);
            started = true;        
        }
    }

    @Override
    protected void onClose() {
        receiver.markClosing();
    }

    /**
     * Always reports 32768 bytes available and null from get, whatever state either child is in.
     */
    @Override public int available() {return 32768;}
    @Override public Object get(int which, Object arg) {return null;}

    @Override
    public int write(ByteSource bs, int threads) {
        // Data written to this stream goes to the receiver child, while read pulls from the sender
        // child.
        return receiver.write(bs,threads);
    }

    @Override
    public int read(OctoBuffer bb, int threads) {
        return sender.read(bb,threads);
    }

    /**
     * Requests use the secondary transport and responses the primary one; toString prints them in
     * response-then-request order.
     */
    @Override public ResolvableNode requestRoute() {return secondary;}
    @Override public ResolvableNode responseRoute() {return primary;}   

    @Override
    public void setWriteHandler(Callback2 listener) {
        // Both handler setters store the listener in the base first. A write handler then pauses
        // the sender, and a ready handler resumes it.
        super.setWriteHandler(listener);
        sender.pause();
    }

    @Override
    public void setReadyHandler(Callback2 listener) {
        super.setReadyHandler(listener);
        sender.resume();
    }

    @Override
    public String toString() {
        return "{%]fE9"+responseRoute()+"{%]3bL"+requestRoute();
    }

    static FrameHeader getBuffer(DualChannelTransport transport) {
        return transport.buffer;
    }

    static void setStarted(DualChannelTransport transport, boolean started) {
        transport.started = started;
    }

    static void stopReceiver(DualChannelTransport transport) {
        transport.stopReceiver();
    }

    static StreamReader getReceiver(DualChannelTransport transport) {
        return transport.receiver;
    }

    static void stopSender(DualChannelTransport transport) {
        transport.stopSender();
    }

    static int getLimit(DualChannelTransport transport) {
        return transport.limit;
    }

    static HttpFetch getSender(DualChannelTransport transport) {
        return transport.sender;
    }

    /**
     * The sender is done with the stream it had: it is detached and shut down, as stopSender does.
     */
    static void restartSender(DualChannelTransport transport) {
        transport.stopSender();
    }

    /**
     * Ends both directions for their callbacks: each side asked for is told at once, so it sees
     * the end.
     */
    void shutdown(boolean read, boolean write) {
        fireCallbacks(read, write);
    }
}
