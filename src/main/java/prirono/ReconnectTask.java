/*
 * A timed task that, when ready, attaches a PathManager driven by connector and a backoff schedule
 * bound to the synchronizer's clock. ensureSession creates a TimeGetter session lazily, starts it,
 * attaches it and gives it a ResultHandlerTask that holds a fresh lease from the transport's
 * stream session. Static accessors let helper tasks such as DrainTask2, CallbackBinder and
 * ResultHandlerTask read the session, replace it, schedule work and apply status codes.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.util.BackoffSchedule;
import prirono.util.BackoffSchedules;
import prirono.util.RateEstimator;

public final class ReconnectTask extends AbstractTimedTask
{
    private TimeGetter session;

    final HashArrayMap listeners = new HashArrayMap();

    private final Runnable retryTask = new DrainTask2(this);

    private final TimeSynchronizer config;
    final AbstractSubscription connector;

    /**
     * Uses a fixed estimator over the bounds 5000 and 3600000. Its third argument is derived by
     * RateEstimator.estimate from the same bounds and 2.5. A new schedule is built and bound to
     * the clock on each onReady call.
     */
    private static BackoffSchedule buildBackoff(final Clock clock)
    {
        return BackoffSchedules.create(RateEstimator.createFixed(5000, 3600000,
                RateEstimator.estimate(5000, 3600000, 2.5), 0), 1L, true).bind(clock);
    }

    ReconnectTask(final TimeSynchronizer config0, final Connection2 s)
    {
        super(s);
        config = config0;
        connector = new CallbackBinder(this, s);
    }

    static TimeSynchronizer configOf(final ReconnectTask task)
    {
        return task.config;
    }

    private void ensureSession()
    {
        // Makes creation a one-time step. If setSession later sets the field to null, the next
        // call builds a new session with a new lease.
        if (session == null)
        {
            // The lease is taken before the session is built and is handed to the result handler,
            // not to the session itself.
            final LongPair source = scheduler.getTransport().getStreamSession().newLease();
            session = new TimeGetter(this, scheduler);
            session.start();
            attach(session);
            session.setResultHandler(new ResultHandlerTask(this, source));
        }
    }

    @Override
    protected void onReady()
    {
        attach(new PathManager(connector, buildBackoff(config.clockSource), "{%]GZg", 1));
    }

    static void scheduleFor(final ReconnectTask task, final long delay, final Runnable runnable)
    {
        task.scheduleTask(delay, runnable);
    }

    static TimeGetter sessionOf(final ReconnectTask task)
    {
        return task.session;
    }

    static Runnable retryTaskOf(final ReconnectTask task)
    {
        return task.retryTask;
    }

    static boolean applyResultFor(final ReconnectTask task, final int result)
    {
        return task.applyStatus(result);
    }

    static void setSession(final ReconnectTask task, final TimeGetter session)
    {
        task.session = session;
    }

    static void ensureSessionFor(final ReconnectTask task)
    {
        task.ensureSession();
    }
}
