package prirono;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import prirono.collection.util.Cursor;

/**
 * Looks up the HTTP proxy that the system names for one scheme ("http" or "https") on the way to
 * the probe request's target. The lookup is the setup of a tunnel that the resolver opens under
 * the scheme's name, and the proxies found go into the tunnel's collection. The probe is done once
 * the lookup has run, or when the tunnel ends first or the probe is shut down; then it found
 * nothing. A ProxyTest waits for it from its own thread, so the result is kept under a lock.
 */
final class ProxyProbe implements Task
{
    private final String scheme;
    private final ProbeRequest request;
    private final BaseTunnel tunnel;
    private final MonitorLock lock = MonitorLock.create(this);
    private boolean done = false;
    private InetSocketAddress proxy = null;

    ProxyProbe(Connection2 connection, ConnectionFactory resolver, String scheme, ProbeRequest request)
    {
        this.scheme = scheme;
        this.request = request;
        tunnel = resolver.open(connection, scheme, new Runnable()
        {
            public void run()
            {
                lookup();
            }
        });
        // A tunnel that ends before its setup ran leaves the probe with nothing found.
        tunnel.enqueue(new Runnable()
        {
            public void run()
            {
                end();
            }
        });
    }

    private void lookup()
    {
        if (isDone())
            return;
        List<Proxy> proxies = request.select(scheme);
        for (Proxy p : proxies)
        {
            // DIRECT and SOCKS entries are left out: only an HTTP proxy can carry the connects.
            if (p.type() == Proxy.Type.HTTP && p.address() instanceof InetSocketAddress)
                tunnel.collection.addLast(p.address());
        }
        end();
    }

    /**
     * The probe is done: the first proxy in the tunnel's collection is its result.
     */
    private void end()
    {
        InetSocketAddress found = null;
        Cursor c = tunnel.collection.iterator();
        while (found == null && c.hasNext())
        {
            Object o = c.next();
            if (o instanceof InetSocketAddress)
                found = (InetSocketAddress)o;
        }
        synchronized (lock)
        {
            if (done)
                return;
            done = true;
            proxy = found;
            lock.signalAll();
        }
        if (ProxyAwareSession.isDebugEnabled())
            Log2.log((Object)("proxy probe done: " + this), 15, "{%]bsd");
    }

    boolean isDone()
    {
        synchronized (lock)
        {
            return done;
        }
    }

    /**
     * The proxy found, or null when none was found or the probe is not done yet.
     */
    InetSocketAddress getProxy()
    {
        synchronized (lock)
        {
            return proxy;
        }
    }

    /**
     * Blocks the calling thread until the probe is done; then like getProxy.
     */
    InetSocketAddress awaitProxy()
    {
        synchronized (lock)
        {
            while (!done)
                lock.waitForever();
            return proxy;
        }
    }

    /**
     * Gives the tunnel ms milliseconds to run the lookup.
     */
    void setTimeout(int ms)
    {
        tunnel.setTimeout(ms);
    }

    void start()
    {
        tunnel.start();
    }

    /**
     * Runs the lookup at once, without waiting for the tunnel.
     */
    public void run()
    {
        lookup();
    }

    public void shutdown()
    {
        end();
        tunnel.shutdown();
    }

    public String toString()
    {
        synchronized (lock)
        {
            return "ProxyProbe " + scheme + (!done ? " running" : proxy == null ? " found none" : " found " + proxy);
        }
    }
}
