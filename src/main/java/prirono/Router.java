package prirono;

/**
 * The root receiver of a socket system: connects started without a running channel take it as
 * their parent, and TCP addresses are routed through it to the stream node that serves them.
 */
public abstract class Router extends FrameReceiver {

    protected Router(ConnectionContext context, ConnectOptions options) {
        super(null, null, context, options);
    }

    /**
     * Returns the stream node that serves the address.
     */
    public abstract StreamNode route(ConnectionContext context, TcpAddress2 address);
}
