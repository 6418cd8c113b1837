package prirono;

/**
 * Ends proxy detection that is still running when the overall timeout passes, with what the probes
 * have found so far: 40001 when that gives a valid config, else 40027.
 */
final class DetectionTimeout implements Runnable
{
    final ProxyAwareSession session;

    DetectionTimeout(ProxyAwareSession session)
    {
        this.session = session;
    }

    public void run()
    {
        if (session.isFinished())
            return;

        Log2.log((Object)"proxy detection timed out", 12, "{%]bsd");
        if (ProxyAwareSession.detectorOf(session) == null)
            ProxyAwareSession.setDetector(session, new ProxyDetector(ProxyAwareSession.httpProbeOf(session),
                    ProxyAwareSession.httpsProbeOf(session), ProxyAwareSession.testOf(session)));
        ProxyAwareSession.finishSession(session,
                ProxyAwareSession.detectorOf(session).resolve(true).isEnabled() ? 40001 : 40027);
    }
}
