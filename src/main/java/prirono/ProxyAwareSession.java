package prirono;

import prirono.util.ParseException2;
import prirono.util.xml.XmlElement2;

/**
 * Works out the proxy config, either from the proxyConfig setting or by probing with http and
 * https. It finishes with 40001 if the result is valid and 40027 if not.
 */
public final class ProxyAwareSession extends CompositeTask
{
    private   ProxyDetector detector;
    private final ProxyProbe httpsProbe;
    private final ProxyProbe httpProbe;
    private final ProxyTest test;
    private ProxyConfig config = null;
    
    public ProxyAwareSession(Connection2 connection, ConnectionFactory resolver)
    {
        super(connection);
        
        if (isDebugEnabled())
            Log2.log((Object)"{%]r++", 15, "{%]bsd");
        
        XmlElement2 pc = connection.getSettings().getConfig().findChildNamed("proxyConfig", (XmlElement2)null);
        if (pc != null)
        {
            // A parse failure is only logged. config stays null, and detection runs as if no
            // proxyConfig was given.
            try
            {
                config = ProxyConfig.parse(pc);
            }
            catch (ParseException2 wcfe)
            {
                Log2.log((Object)("{%]dEM"+wcfe+"{%]0AL"), 138, "{%]bsd");
            }
            
            // The sockets' source address counts only when it is set and is not loopback.
            boolean hasDialableNum =
                connection.getTransport().system.getAddress() != null &&
                !IpAddress.LOOPBACK4.sameAs(connection.getTransport().system.getAddress());
            // Configured and dialable means no probing: the session finishes here. The probe and
            // test fields stay null, and onStart's isFinished check keeps them from being used.
            if (config != null &&
                hasDialableNum)
            {
                httpsProbe = null;
                httpProbe = null;
                test = null;
                if (config.isEnabled())
                {
                    finish(40001);
                }
                else
                {
                    finish(40027);
                }
                return;
            }
        }
        ProbeRequest request = new ProbeRequest(connection);
        addChild(request);

        httpProbe = new ProxyProbe(connection, resolver, "http", request);
        addChild(httpProbe);
        
        httpsProbe = new ProxyProbe(connection, resolver, "https", request);
        addChild(httpsProbe);
        
        test = new ProxyTest(connection,httpProbe);
        // The test is always added. Only its listener depends on whether a config was given.
        if (config != null)
        {
            addChild(test);
            test.setListener(new ConfiguredProxyListener(this));
        }
        else
        {
            addChild(test);
            test.setListener(new DetectedProxyListener(this));
        }
        
        if (isDebugEnabled())
            addChild(new DebugMonitor(this));
    }

    protected void onStart()
    {
        if (!isFinished())
        {
            httpProbe.setTimeout(60000);
            httpsProbe.setTimeout(60000);
            httpProbe.start();
            httpsProbe.start();
            test.start();
            if (config == null)
            {
                // Only the detection path gets the overall timeout.
                schedule(timeoutMs, new DetectionTimeout(this));
            }
        }
    }
    
    private ProxyConfig currentConfig()
    {
        // With no config, detector must already be set through setDetector before this is called.
        return config != null ?
                config
            :
                detector.resolve(true);
    }
    
    public ProxyConfig getProxyConfig()
    {
        // Valid only after the session has finished.
        Assertions.check(isFinished());
        return currentConfig();
    }
    
    private void finishWith(BaseTask result)
    {
        // A child result other than 40001 is passed on as is. A 40001 still ends as 40027 if the
        // config is invalid.
        if (result.getResult() != 40001)
        {
            finish(result.getResult());
        }
        else if (currentConfig().isEnabled())
        {
            finish(40001);
        }
        else
        {
            finish(40027);
        }
    }
    
    public static boolean debugFlag = false;
    
    static final boolean isDebugEnabled()
    {
        return debugFlag;
    }
    
    static final void enableDebug()
    {
        // Logs only on the first switch from off to on.
        if (!debugFlag)
        {
            Log2.log((Object)"{%]HHW", 15, "{%]bsd");
            debugFlag = true;
        }
    }

    static void setDetector(ProxyAwareSession session, ProxyDetector task)
    {
        session.detector = task;
    }

    static ProxyProbe httpsProbeOf(ProxyAwareSession session)
    {
        return session.httpsProbe;
    }

    static ProxyProbe httpProbeOf(ProxyAwareSession session)
    {
        return session.httpProbe;
    }

    static ProxyTest testOf(ProxyAwareSession session)
    {
        return session.test;
    }

    static boolean addChildTo(ProxyAwareSession session, Task request)
    {
        return session.addChild(request);
    }

    static void finishSessionWith(ProxyAwareSession session, BaseTask result)
    {
        session.finishWith(result);
    }

    static boolean finishSession(ProxyAwareSession session, int id)
    {
        return session.finish(id);
    }

    static final int timeoutMs;
    
    static
    {
        // The total is 105000 + 25000 + 2000, which is 132000 ms. The nested max always yields
        // 25000.
        int proxySearchTimeout = 105000;
        int connectorTimeout = Math.max(25000,Math.max(10000,15000));
        int proxyDetectionTimeout = 2000;
        timeoutMs = proxySearchTimeout+connectorTimeout+proxyDetectionTimeout;
    }

    static ProxyDetector detectorOf(ProxyAwareSession session)
    {
        return session.detector;
    }
}
