package prirono;

/**
 * Child of a ProxyAwareSession while debugging: logs the state of the probes and the test when run,
 * and once more when the session shuts it down.
 */
final class DebugMonitor implements Task
{
    final ProxyAwareSession session;

    DebugMonitor(ProxyAwareSession session)
    {
        this.session = session;
    }

    private void logState(String when)
    {
        Log2.log((Object)("proxy detection " + when + ": http " + ProxyAwareSession.httpProbeOf(session)
                + ", https " + ProxyAwareSession.httpsProbeOf(session)
                + ", test " + ProxyAwareSession.testOf(session)), 15, "{%]bsd");
    }

    public void run()
    {
        logState("running");
    }

    public void shutdown()
    {
        logState("ended");
    }
}
