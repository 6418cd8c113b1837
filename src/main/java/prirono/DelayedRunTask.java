package prirono;

public class DelayedRunTask extends NamedOperation
{
    final TaskOwner owner;
    private final Runnable action;

    /**
     * Runs the action once and always reports 40001, the code ProxyAwareSession.finishWith treats
     * as success.
     */
    protected int computeType()
    {
        this.action.run();
        return 40001;
    }

    DelayedRunTask(TaskOwner owner, Connection2 connection, String name, Runnable action)
    {
        super(connection,name);
        this.owner = owner;
        this.action = action;
    }
}
