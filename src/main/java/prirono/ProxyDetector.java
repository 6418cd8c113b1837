package prirono;

import prirono.util.ParseException2;
import prirono.util.xml.XmlNode;

/**
 * Turns what the probes and the test found into a proxy config. No proxy for http means direct
 * connects. Else the proxy found goes in the config, at the address the test resolved it to;
 * connects go through it with CONNECT only when the https probe found a proxy too, otherwise as
 * plain HTTP. A proxy that can't be used gives a config that is not enabled.
 */
final class ProxyDetector
{
    private final ProxyProbe httpProbe;
    private final ProxyProbe httpsProbe;
    private final ProxyTest test;

    ProxyDetector(ProxyProbe httpProbe, ProxyProbe httpsProbe, ProxyTest test)
    {
        this.httpProbe = httpProbe;
        this.httpsProbe = httpsProbe;
        this.test = test;
    }

    /**
     * With testedOnly, a proxy counts only when the test connected to it; without, it is enough
     * that its address resolved.
     */
    ProxyConfig resolve(boolean testedOnly)
    {
        XmlNode node = new XmlNode("proxyConfig");
        if (httpProbe.getProxy() != null)
        {
            HostPort2 address = test.getProxyAddress();
            if (address == null || (testedOnly && !test.hasPassed()))
            {
                node.setAttribute("enabled", "false");
            }
            else
            {
                node.setAttribute("proxy", address.toString());
                node.setAttribute("connect", "" + (httpsProbe.getProxy() != null));
            }
        }
        try
        {
            return ProxyConfig.parse(node);
        }
        catch (ParseException2 e)
        {
            Log2.log(e, "proxy detection: " + node, 12, "{%]bsd");
            return resolveDisabled();
        }
    }

    private static ProxyConfig resolveDisabled()
    {
        try
        {
            return ProxyConfig.parse(new XmlNode("proxyConfig").setAttribute("enabled", "false"));
        }
        catch (ParseException2 e)
        {
            throw new IllegalStateException(e.toString());
        }
    }
}
