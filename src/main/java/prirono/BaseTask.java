package prirono;

/**
 * A task with a thread of its own (see OctoThread2). Without an overridden execute it runs the
 * action given; getResult then tells how that went: 40001 when it returned, 40025 when it threw,
 * 10000 while it has not ended.
 */
public class BaseTask extends OctoThread2 {
    private volatile int result = 10000;

    public BaseTask() {
        this("task");
    }

    public BaseTask(String name) {
        super(name);
    }

    public BaseTask(String name, int priority) {
        super(name, priority);
    }

    public BaseTask(String name, ThrowingAction action) {
        super(name, action);
    }

    public BaseTask(String name, int priority, ThrowingAction action) {
        super(name, priority, action);
    }

    @Override
    public void execute() throws Throwable {
        try {
            super.execute();
            result = 40001;
        } catch (Throwable t) {
            result = 40025;
            throw t;
        }
    }

    public final int getResult() {
        return result;
    }
}
