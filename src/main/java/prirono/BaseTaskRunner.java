package prirono;

/**
 * Runs the blocking step of a NamedOperation on a thread of its own; on the operation's executor,
 * ReconnectTask6 then releases the operation's hold and applies the code it gave.
 */
public final class BaseTaskRunner extends BaseTask {
    private final NamedOperation owner;

    BaseTaskRunner(NamedOperation owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void execute() {
        final int code = owner.computeType();
        owner.getConfig().submit(new ReconnectTask6(this, code));
    }

    static NamedOperation getOwner(BaseTaskRunner runner) {
        return runner.owner;
    }
}
