/*
 * Logs the session together with its written and read byte counts, read through
 * HttpStreamSession's static accessors, at level 15.
 */
package prirono;

public class LogTask implements Runnable
{
    final HttpStreamSession session;

    @Override
    public void run()
    {
        Log2.logAt(
            (Object)(
                session +
                "{%]Oth" + HttpStreamSession.getBytesWritten(session) +
                "{%]S0s" + HttpStreamSession.getBytesRead(session)),
            15, "{%]R0P");
    }

    LogTask(HttpStreamSession session)
    {
        this.session = session;
    }
}
