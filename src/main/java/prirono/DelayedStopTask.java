/*
 * Runnable that logs a warning, then finishes its ProxyAwareSession with status code 40105.
 */
package prirono;

public class DelayedStopTask implements Runnable
{
    final ProxyAwareSession session;

    DelayedStopTask(ProxyAwareSession round2)
    {
        session = round2;
    }

    @Override
    public void run()
    {
        Log2.log((Object) "{%]Haz\n{%]sVY", 10, "{%]bsd");
        ProxyAwareSession.finishSession(session, 40105);
    }
}
