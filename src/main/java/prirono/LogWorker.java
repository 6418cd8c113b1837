/*
 * Background task that runs a LogInstance through initialize and then drain-and-close, marking it
 * stopped even if either step throws. Any error that reaches handleError is printed with its trace
 * to stderr, and the JVM then exits with status 0.
 */
package prirono;

public class LogWorker extends BaseTask
{
    final LogInstance owner;

    @Override
    public void execute()
    {
        try
        {
            LogInstance.callInitialize(owner);
            LogInstance.callDrainAndClose(owner);
        }
        finally
        {
            LogInstance.callMarkStopped(owner);
        }
    }

    @Override
    public void handleError(Throwable e)
    {
        System.err.println("LogInstance caught a throwable, and unable to continue nor log it:\n" + Time.formatTrace(e));
        System.exit(0);
    }

    LogWorker(LogInstance lg, String name, int priority)
    {
        super(name, priority);
        owner = lg;
    }
}
