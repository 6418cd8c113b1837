package prirono;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks, on a thread of its own, that the proxy the http probe found takes connections: it waits
 * for the probe, resolves the proxy's host and opens a TCP connection to it. Its result is 40001
 * once the check has run, whatever it found; hasPassed and getProxyAddress tell the outcome. The
 * listener then runs on the connection's executor, unless the test was shut down first.
 */
final class ProxyTest extends BaseTask implements Task
{
    /** How long the connection to the proxy may take. */
    private static final int CONNECT_TIMEOUT = 10000;

    private final Connection2 connection;
    private final ProxyProbe probe;
    private volatile Runnable listener;
    private volatile boolean closed = false;
    private volatile HostPort2 address = null;
    private volatile boolean passed = false;

    ProxyTest(Connection2 connection, ProxyProbe probe)
    {
        this(connection, probe, new Check());
    }

    private ProxyTest(Connection2 connection, ProxyProbe probe, Check check)
    {
        super("proxytest", check);
        check.test = this;
        this.connection = connection;
        this.probe = probe;
    }

    /** Runs the check for the test that it was handed to. */
    private static final class Check implements ThrowingAction
    {
        ProxyTest test;

        public void run()
        {
            test.check();
        }
    }

    private void check()
    {
        InetSocketAddress proxy = probe.awaitProxy();
        if (proxy == null || closed)
            return;
        // A new InetSocketAddress resolves the host name, which may block: this runs on the
        // test's own thread.
        InetSocketAddress resolved = new InetSocketAddress(proxy.getHostName(), proxy.getPort());
        if (resolved.isUnresolved())
        {
            Log2.log((Object)("proxy test: cannot resolve " + proxy), 12, "{%]bsd");
            return;
        }
        address = new HostPort2(resolved.getAddress(), resolved.getPort());
        Socket socket = new Socket();
        try
        {
            socket.connect(resolved, CONNECT_TIMEOUT);
            passed = true;
        }
        catch (IOException e)
        {
            Log2.log((Object)("proxy test: " + address + " unreachable: " + e), 12, "{%]bsd");
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // Nothing is left to release.
            }
        }
    }

    @Override
    public void execute() throws Throwable
    {
        try
        {
            super.execute();
        }
        finally
        {
            Runnable l = listener;
            if (l != null && !closed)
                connection.runLater(l);
        }
    }

    void setListener(Runnable listener)
    {
        this.listener = listener;
    }

    /**
     * True when the probe's proxy took a connection.
     */
    boolean hasPassed()
    {
        return passed;
    }

    /**
     * The address the probe's proxy resolved to; null when there was none or it did not resolve.
     */
    HostPort2 getProxyAddress()
    {
        return address;
    }

    /**
     * Starts the thread of the test.
     */
    public void run()
    {
        start();
    }

    /**
     * The listener will not run any more.
     */
    public void shutdown()
    {
        closed = true;
        listener = null;
    }
}
