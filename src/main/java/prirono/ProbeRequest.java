package prirono;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;

/**
 * What the proxy probes of a ProxyAwareSession ask about: the way to the proxyexam host (the
 * "override.proxyexam" setting, else the service's default host), once per scheme. Once shut down
 * it answers nothing, so a lookup that comes after the session ended finds no proxy.
 */
final class ProbeRequest implements Task
{
    private final String host;
    private volatile boolean closed = false;

    ProbeRequest(Connection2 connection)
    {
        host = connection.getSettings().resolveHost("proxyexam", false, false);
    }

    /**
     * The proxies that the system's ProxySelector names for scheme://host/, in its order; empty
     * when there is no selector or the request was shut down.
     */
    List<Proxy> select(String scheme)
    {
        ProxySelector selector = ProxySelector.getDefault();
        if (closed || selector == null)
            return Collections.emptyList();
        try
        {
            return selector.select(new URI(scheme, host, "/", null));
        }
        catch (URISyntaxException e)
        {
            Log2.log((Object)("proxy probe: bad target " + host + ": " + e), 12, "{%]bsd");
            return Collections.emptyList();
        }
    }

    /**
     * Logs the target, when proxy detection is debugged.
     */
    public void run()
    {
        if (ProxyAwareSession.isDebugEnabled())
            Log2.log((Object)("proxy probes ask for " + host + (closed ? " (closed)" : "")), 15, "{%]bsd");
    }

    public void shutdown()
    {
        closed = true;
    }
}
