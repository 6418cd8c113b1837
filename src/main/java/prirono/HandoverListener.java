package prirono;

import prirono.util.OctoBuffer;

/**
 * Takes the channel under an SslStreamChannel once it has been handed to another connection, moves
 * the SslStreamChannel onto it and passes the SslStreamChannel on to the listener.
 */
public class HandoverListener implements DataListener {
    final SslStreamChannel owner;
    private final DataListener listener;
    private final Connection2 connection;

    HandoverListener(SslStreamChannel owner, DataListener listener, Connection2 connection) {
        this.owner = owner;
        this.listener = listener;
        this.connection = connection;
    }

    @Override
    public void onData(OctoBuffer data, Session3 session) {
        SslStreamChannel.setChannel(owner, session);
        SslStreamChannel.setTransport(owner, connection.getTransport());
        SslStreamChannel.bindChannel(owner, session);
        // A channel that did not survive the move ends the SslStreamChannel with its code.
        if (!session.isRunning()) {
            SslStreamChannel.applyStatus(owner, session.getStatus());
        }
        listener.onData(data, owner);
    }
}
