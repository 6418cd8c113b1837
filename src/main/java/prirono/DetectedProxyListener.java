package prirono;

/**
 * Told when the proxy test ends while no proxyConfig is set: the probes' findings become the
 * session's detector, and the session ends with the test's result.
 */
final class DetectedProxyListener implements Runnable
{
    final ProxyAwareSession session;

    DetectedProxyListener(ProxyAwareSession session)
    {
        this.session = session;
    }

    public void run()
    {
        if (ProxyAwareSession.detectorOf(session) == null)
            ProxyAwareSession.setDetector(session, new ProxyDetector(ProxyAwareSession.httpProbeOf(session),
                    ProxyAwareSession.httpsProbeOf(session), ProxyAwareSession.testOf(session)));
        ProxyAwareSession.finishSessionWith(session, ProxyAwareSession.testOf(session));
    }
}
