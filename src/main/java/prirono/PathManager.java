/*
 * Manages a path for a subscription. The constructor registers a start task with the
 * subscription's listeners and a retry reporter on the reconnect manager's timer, enqueues both
 * registrations on the base task, then schedules the start task on the scheduler. switchTo
 * requests a new SslChannel filter from the subscription, shuts down the previous active sink and
 * offers the new channel as a task. Static accessors expose the executor, host, port, settings,
 * pending sink and scheduling helpers to same-package tasks.
 */
package prirono;

import prirono.util.ExecutorBase;

public final class PathManager extends AbstractTimedTask {

    static ExecutorBase executorOf(final PathManager manager) {
        return manager.executor;
    }

    public PathManager(final AbstractSubscription subscription, final ExecutorBase executor, final String host, final int port) {
        super(subscription.getConfig());
        this.onStart = new PingTask(this);
        this.onStop = new StatusCheckTask(this);
        this.onRetry = new StatusReporter(this);
        this.executor = executor;
        this.factory = subscription;
        this.port = port;
        this.host = host;
        // settings must be assigned here, because the next registration uses its timer.
        this.settings = this.scheduler.getTransport().getStreamSession().getHead();
        super.enqueue(subscription.listeners.registerWrapped(this.onStart));
        super.enqueue(this.settings.timer.subscribe(this.scheduler.wrapTask(this.onRetry)));
        // The start task is scheduled only after its listener registration is enqueued.
        this.scheduler.schedule(this.onStart);
    }

    static void runOnExecutorOf(final PathManager manager, final Runnable task) {
        manager.submitTask(task);
    }

    private void switchTo(final LongPair output) {
        // The new filter is requested before the old sink is shut down. activeSink is replaced
        // even if offerTask returns false.
        final SslChannel channel = this.factory.requestFilter(output);
        if (this.activeSink != null) {
            this.activeSink.shutdown();
        }
        this.activeSink = channel;
        this.offerTask(channel);
    }

    static SslChannel pendingSinkOf(final PathManager manager) {
        return manager.pendingSink;
    }

    static void switchToOf(final PathManager manager, final LongPair output) {
        manager.switchTo(output);
    }

    static ReconnectManager settingsOf(final PathManager manager) {
        return manager.settings;
    }

    static boolean containsTaskOf(final PathManager manager, final Runnable task) {
        return manager.containsTask(task);
    }

    static AbstractSubscription factoryOf(final PathManager manager) {
        return manager.factory;
    }

    static Connection2 schedulerOf(final PathManager manager) {
        return manager.scheduler;
    }

    /**
     * pendingSink is kept apart from activeSink and is reached only through these accessors.
     */
    static void setPendingSink(final PathManager manager, final SslChannel channel) {
        manager.pendingSink = channel;
    }

    static Runnable onStopOf(final PathManager manager) {
        return manager.onStop;
    }

    static void scheduleDelayedOf(final PathManager manager, final long connectId, final int taskId, final Runnable task) {
        manager.scheduleDelayed(connectId, taskId, task);
    }

    static int portOf(final PathManager manager) {
        return manager.port;
    }

    static String hostOf(final PathManager manager) {
        return manager.host;
    }

    /**
     * Offers the channel without replacing or shutting down activeSink, unlike switchTo.
     */
    static boolean attachSinkOf(final PathManager manager, final SslChannel channel) {
        return manager.offerTask(channel);
    }

    /**
     * Built once in the constructor, each bound to this manager.
     */
    private final Runnable onStart;
    private final Runnable onRetry;
    private final Runnable onStop;
    private ExecutorBase executor;
    private AbstractSubscription factory;
    private ReconnectManager settings;
    private SslChannel activeSink;
    private SslChannel pendingSink;
    private String host;
    private int port;
}
