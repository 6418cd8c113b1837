package prirono;

/**
 * A probe session through a proxy. Its timer (a TimeoutTask3 running a ConnectionCloser) moves a
 * session that is still alive to 40001.
 */
public final class ProxyProbeSession extends AbstractTimedTask
{
    ProxyProbeSession(Connection2 scheduler)
    {
        super(scheduler);
    }

    /**
     * Alive until the session has finished.
     */
    boolean isAlive()
    {
        return isRunning();
    }

    static boolean checkStateOf(ProxyProbeSession session, int code)
    {
        return session.applyStatus(code);
    }
}
