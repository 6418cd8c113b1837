/*
 * Wraps a Runnable so it can run soon via the scheduler's runLater (schedule) or after a delay via
 * postDelayed (reschedule, scheduleIn), and collapses overlapping requests into one run. scheduled
 * marks a live runLater post, and pending marks a delayed post. rescheduled means the next
 * runLater firing must be skipped, and cancelled, set by shutdown, blocks further scheduling. run
 * works out from these flags which post fired. schedule and cancel must be called on the
 * scheduler's thread.
 */
package prirono;

public class ReschedulableTask implements Runnable, Finishable
{
    private boolean scheduled;
    private boolean rescheduled;
    private boolean pending;
    private boolean cancelled;

    private final Connection2 scheduler;
    private final Runnable task;

    @Override
    public final void run()
    {
        if (scheduled)
        {
            scheduled = false;
            // A reschedule or cancel after schedule marks this runLater firing as stale, so the
            // firing is consumed without running the task.
            if (rescheduled)
                rescheduled = false;
            else
            {
                Assert.checkQuiet(!pending);
                task.run();
            }
        }
        else
        {
            // With no runLater post live, this firing must be the delayed post.
            Assert.check(pending);
            pending = false;
            task.run();
        }
    }

    public boolean scheduleIn(final long ms)
    {
        boolean rv = false;
        // Acts only when no live runLater post is waiting to run the task.
        if (!cancelled && (!scheduled || rescheduled))
        {
            long proposedTime = scheduler.currentTime() + ms;
            // Posts only if the new time is earlier than the time the scheduler reports for this
            // task. For example, now 1000 plus 200 gives 1200, which is posted when the reported
            // time is 5000 and skipped when it is 1100.
            if (scheduler.getScheduledTime(this) > proposedTime)
            {
                scheduler.postDelayed(ms, this);
                pending = true;
                rv = true;
            }
        }
        return rv;
    }

    public final void schedule()
    {
        scheduler.checkThread();
        if (!cancelled)
        {
            rescheduled = false;
            if (!scheduled)
            {
                // A waiting delayed post is cancelled, so the task runs once, through runLater.
                if (pending)
                {
                    pending = false;
                    Assert.checkQuiet(scheduler.cancel(this));
                }
                scheduled = true;
                scheduler.runLater(this);
            }
        }
    }

    public ReschedulableTask(final Connection2 newScheduler, final Runnable newTask)
    {
        super();
        scheduler = newScheduler;
        task = newTask;
    }

    public final void reschedule(final long delay)
    {
        if (!cancelled)
        {
            // Keeps the already queued runLater post from running the task, so only the delayed
            // post runs it.
            if (scheduled)
                rescheduled = true;
            scheduler.postDelayed(delay, this);
            pending = true;
        }
    }

    public final void cancel()
    {
        scheduler.checkThread();
        // Cancels the delayed post if there is one. Otherwise rescheduled makes any live runLater
        // firing skip the task.
        if (pending)
        {
            pending = false;
            Assert.checkQuiet(scheduler.cancel(this));
        }
        else
            rescheduled = true;
    }

    @Override
    public final void shutdown()
    {
        // Set before cancelling, so every later schedule, reschedule or scheduleIn call does
        // nothing.
        cancelled = true;
        this.cancel();
    }

    @Override
    public final String toString()
    {
        return "ScheduleableRunnable(" + task + ")";
    }
}
