package prirono;

/**
 * What an executor's statistics and timers hang from: one Session for the DelegatingExecutors made
 * for its addresses, and one ChannelSet on the configuration's registry for its schedulers. The
 * ChannelSet starts on the executor's thread, so it is made by the first newScheduler call there.
 */
public final class ExecutorScope {
    private final Connection2 executor;
    private final ConfigBase context;
    private final Session session;
    private ChannelSet channels;

    ExecutorScope(Connection2 executor, ConfigBase context) {
        this.executor = executor;
        this.context = context;
        this.session = new Session(new SessionManager(context), executor);
    }

    public Session getSession() {
        return session;
    }

    public DelegatingExecutor getExecutor(NetAddress address) {
        return new DelegatingExecutor(address, session);
    }

    public SchedulingHost newScheduler() {
        executor.checkThread();
        if (channels == null) {
            channels = new ChannelSet(executor, context.getRegistry().listeners);
        }
        return channels.newSession(null);
    }
}
