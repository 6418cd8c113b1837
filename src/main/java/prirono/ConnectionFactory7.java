/*
 * Creates one ChannelSession per connection and routes relay and connect requests through it.
 * Sessions are looked up in the connection's storage under this factory as the key. When no
 * session is found, the relay or transfer fails with code 40102. Otherwise a task for the address
 * is built and put on the session's queue.
 */
package prirono;

import java.io.IOException;

import prirono.util.ByteSource;

public final class ConnectionFactory7 implements ConnectionFactory6, StreamFactory3 {
    final StreamFactory host;

    private ChannelSession findConnection(ConnectionContext context) {
        ChannelSession session = (ChannelSession) context.connection.get(this);
        return session;
    }

    @Override
    public StreamNode createResponse(ConnectionContext context, TcpAddress2 address) {
        ChannelSession session = findConnection(context);
        RelayChannel relay = new RelayChannel(context, address);
        if (session == null) {
            relay.fail(40102);
        } else {
            RouteConnectTask task = new RouteConnectTask(this, context.connection, ("{%]NMh" + address.target), relay, session, address);
            session.queue.enqueue(task);
        }
        // The relay is returned in both branches; when the session was missing it has already been
        // failed.
        return relay;
    }

    @Override
    public DataSource create(Connection2 connection) {
        ChannelSession session;
        try {
            session = new ChannelSession(this, connection);
        } catch (IOException ioexception) {
            Log2.log(ioexception, "{%]nm+", 10, "{%]0hJ");
            session = null;
        }
        return session;
    }

    public ConnectionFactory7(StreamFactory host) {
        this.host = host;
    }

    @Override
    public TransferSession createConnection(ConnectionContext context, HostPort target, ByteSource source) {
        // Returns null for every input; this factory builds no connection from a source.
        return null;
    }

    @Override
    public void openFrame(HostPort2 peer, boolean flag, TcpAddress2 address, TransferSession transfer) {
        ChannelSession session = findConnection(transfer.context);
        if (session == null) {
            transfer.fail(40102);
        } else {
            ConnectTask2 task = new ConnectTask2(this, session.getConfig(), "{%]Jiu" + address.target, peer, session, flag, address, transfer);
            // Unlike createResponse, the task is also handed to the transfer's dispatch before it
            // goes on the session queue.
            transfer.dispatch(task);
            session.queue.enqueue(task);
        }
    }

    @Override
    public String toString() {
        return "{%]GjU" + host;
    }
}
