package prirono;

/**
 * The task behind statistics sessions: it makes their entries and runs their work on its
 * connection. factory and params are what it was made from, so an equal one can be made again.
 */
public abstract class SessionBackend extends BaseTask {
    final SessionCore factory;
    final Object[] params;

    protected SessionBackend(String name, SessionCore factory, Object[] params) {
        super(name);
        this.factory = factory;
        this.params = params;
    }

    public abstract Entry entry(Scope scope, long type);

    public abstract Entry entryWithFlag(Scope scope, long type, boolean hidden);

    public abstract Entry entryWithTimeout(Scope scope, long type, long timeout);

    public abstract Lookup lookup(Scope scope, long type);

    public abstract void post(Runnable task);

    public abstract Connection2 getConnection();

    public abstract boolean enqueue(Runnable task);

    public abstract boolean cancel(Runnable task);

    public abstract void shutdown();
}
