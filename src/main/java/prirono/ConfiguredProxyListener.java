package prirono;

/**
 * Told when the proxy test ends while a proxyConfig setting is in use: the session then ends with
 * the test's result.
 */
final class ConfiguredProxyListener implements Runnable
{
    final ProxyAwareSession session;

    ConfiguredProxyListener(ProxyAwareSession session)
    {
        this.session = session;
    }

    public void run()
    {
        ProxyAwareSession.finishSessionWith(session, ProxyAwareSession.testOf(session));
    }
}
