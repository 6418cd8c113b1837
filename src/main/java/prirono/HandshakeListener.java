package prirono;

/**
 * Runs when the TLS handshake on a connection that came to a SecureServerSession is done. A
 * finished handshake makes the connection an SslStreamChannel, which goes to the session's
 * handler, or is dropped when no handler is set; any other outcome shuts the connection down.
 */
public class HandshakeListener implements Runnable {
    final SecureServerSession owner;
    private final TlsConnection handshake;
    private final Session3 channel;

    HandshakeListener(SecureServerSession owner, TlsConnection handshake, Session3 channel) {
        this.owner = owner;
        this.handshake = handshake;
        this.channel = channel;
    }

    @Override
    public void run() {
        if (handshake.getStatus() != 40001) {
            Log2.log((Object) ("[server] " + handshake + ": " + StatusCodes.describeStatus(handshake)), 12, "{%]ZSx");
            channel.shutdown();
            return;
        }
        SslStreamChannel secure = new SslStreamChannel(owner.getConfig().getTransport(), channel,
                TlsConnection.engineOf(handshake));
        DataListener handler = SecureServerSession.handlerOf(owner);
        if (handler == null) {
            secure.discard();
        } else {
            handler.onData(null, secure);
        }
    }
}
