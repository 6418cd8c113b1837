package prirono;

/**
 * Runs the blocking step of a NamedOperation on a thread of its own and hands the code it gives
 * back to the operation's executor.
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
        owner.getConfig().submit(new Runnable() {
            @Override
            public void run() {
                NamedOperation.attemptStep(owner, code);
            }

            @Override
            public String toString() {
                return owner + " done " + code;
            }
        });
    }

    static NamedOperation getOwner(BaseTaskRunner runner) {
        return runner.owner;
    }
}
