/*
 * Per-connection transport context that is linked to the system's root connection: the root
 * context creates the ShortIdGenerator and every other context shares the root's generator and
 * points root at it. attachTo creates the context's timer on first use from the connection's
 * executor, feeds it a time of 1 on each call and attaches the shared reset task to the socket.
 * The client channel is created lazily on first getChannel call.
 */
package prirono;

import java.util.Random;

public final class ConnectionContext
{
    public final Connection2 connection;
    public final SocketSystem system;
    public final ConnectionContext root;
    public final ShortIdGenerator ids;
    private final Runnable resetTask = new ResetTimeTask(this);
    public ClientChannel channel;
    /** Local IPs that connections of this context were seen to use. */
    public final prirono.collection.util.ObjectSet localAddresses = new prirono.collection.util.ObjectSet();
    private TimeListener timer;

    public static void attachTo(Session3 socket)
    {
        Connection2 config = socket.getConfig();
        ConnectionContext transport = config.getTransport();

        // The timer is created once per context and reused by every later socket attached to it.
        if (transport.timer == null)
        {
            transport.timer =
                config.getScope().getExecutor(config.getAddress()).entryWithTimeout(
                    "tcpSockets", 4294967300L, 0L);
        }

        // Called on every attach, not only when the timer was just created.
        transport.timer.onReceiveTime(1L);

        socket.attach(transport.resetTask);
    }

    public ConnectionContext(SocketSystem system, Connection2 config)
    {
        Assert.check(config != null);
        Assert.check(system != null);

        this.connection = config;
        this.system = system;

        // Only the context of system.rootConnection owns a new generator; other contexts take the
        // root's so ids come from one source.
        if (config != system.rootConnection)
        {
            root = system.rootConnection.getTransport();
            ids = root.ids;
        }
        else
        {
            root = this;
            Random random = prirono.util.ByteUtils.random;
            ids = new ShortIdGenerator(random);
        }
    }

    static TimeListener getTimer(ConnectionContext context)
    {
        return context.timer;
    }

    public ClientChannel getChannel()
    {
        // Created on first call and reused afterwards; the field is public, so code that reads it
        // directly may see null.
        if (channel == null)
            channel = new ClientChannel(connection);

        return channel;
    }

    public StreamSession3 getStreamSession()
    {
        return system.proxyHandler;
    }

    public ProxyConfig getProxyConfig()
    {
        return system.getProxyConfig();
    }


}
