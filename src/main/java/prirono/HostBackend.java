package prirono;

/**
 * The SessionBackend of a Session: its entries are the counters of a SchedulingHost, addressed by
 * the NetAddress each scope resolves to, and its work runs on the host's connection.
 */
final class HostBackend extends SessionBackend {
    private final SchedulingHost host;

    HostBackend(SessionCore factory, Object[] params, SchedulingHost host) {
        super("stats", factory, params);
        this.host = host;
    }

    @Override
    public Entry entry(Scope scope, long type) {
        return new HostEntry(host.scheduleAt((NetAddress) scope, type), getConnection());
    }

    @Override
    public Entry entryWithFlag(Scope scope, long type, boolean hidden) {
        return new HostEntry(host.scheduleWithRetry((NetAddress) scope, type, hidden), getConnection());
    }

    @Override
    public Entry entryWithTimeout(Scope scope, long type, long timeout) {
        Entry result = entry(scope, type);
        result.setTimeout(timeout);
        return result;
    }

    @Override
    public Lookup lookup(Scope scope, long type) {
        return host.createRequest((NetAddress) scope, type);
    }

    @Override
    public void post(Runnable task) {
        getConnection().post(task);
    }

    @Override
    public Connection2 getConnection() {
        return host.getConfig();
    }

    @Override
    public boolean enqueue(Runnable task) {
        return host.enqueue(task);
    }

    @Override
    public boolean cancel(Runnable task) {
        return host.cancel(task);
    }

    @Override
    public void shutdown() {
        host.shutdown();
    }

    static SchedulingHost hostOf(HostBackend backend) {
        return backend.host;
    }
}
