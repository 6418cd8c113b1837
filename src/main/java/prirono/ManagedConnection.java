package prirono;

/**
 * A session of the configuration store, bound to an executor. It is listed among the writer's
 * tasks until it is detached; shutting it down detaches it.
 */
public final class ManagedConnection extends AbstractBoundSession implements ManagedConnection3 {
    final AtomicFileWriter writer;
    private final Settings settings;

    ManagedConnection(AtomicFileWriter writer, Connection2 connection, Settings settings) {
        super(connection, 0);
        this.writer = writer;
        this.settings = settings;
        synchronized (writer.lock) {
            writer.tasks.add(this);
        }
    }

    void detach() {
        synchronized (writer.lock) {
            writer.tasks.remove(this);
        }
    }

    @Override
    public void shutdown() {
        detach();
    }

    @Override
    public String toString() {
        return "ManagedConnection(" + settings + ")";
    }
}
