/*
 * Base task whose timed callbacks go through one scheduler. scheduleDelayed and scheduleTask post
 * runnables and record them in runnableQueue, while scheduleAfter posts a single reused completion
 * runnable kept in pendingRun. onStart cancels everything recorded, plus pendingRun. Scheduling
 * does nothing once isDone is true. start moves a fresh task from status 10003 to 10000 before
 * calling the onReady hook.
 */
package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectSet;

/**
 * Base for tasks whose timed callbacks all run on one scheduler. onStart, run when the task
 * finishes, hands every tracked runnable back to scheduler.cancel.
 */
public class AbstractTimedTask extends StateMachine implements ExtendedHandler {

    /**
     * Created on the first scheduleAfter and then kept. It is cancelled by cancelPendingTask and
     * onStart, but it is never stored in runnableQueue.
     */
    private Runnable pendingRun;
    protected final Connection2 scheduler;
    /**
     * Created lazily with capacity 4 on the first tracked post, so tasks that never schedule
     * allocate nothing; onStart skips cancelling while it is still null.
     */
    private ObjectSet runnableQueue;

    /**
     * Like scheduleTask, but passes priority to postDelayedBy. The runnable is recorded before
     * posting so that onStart can cancel it.
     */
    protected final void scheduleDelayed(long delay, int priority, Runnable command) {
        if (!isDone()) {
            if (this.runnableQueue == null) {
                this.runnableQueue = new ObjectSet(4);
            }
            this.runnableQueue.add(command);
            this.scheduler.postDelayedBy(delay, priority, command);
        }
    }

    /**
     * Clears the runnable from runnableQueue when that set exists, and passes it to
     * scheduler.cancel in either case.
     */
    protected final void removeTask2(Runnable runnable) {
        if (this.runnableQueue != null) {
            this.runnableQueue.remove(runnable);
        }
        this.scheduler.cancel(runnable);
    }

    @Override
    public final void start() {
        // only a task that has not been started yet moves on
        if (getStatus() == 10003) {
            swapState(10000);
            onReady();
        }
    }

    public AbstractTimedTask(Connection2 scheduler) {
        // 10003 is the not-yet-started status that start checks for, so a second start after the
        // swap to 10000 does nothing.
        this.status = 10003;
        this.scheduler = scheduler;
    }

    /**
     * Must be called on the scheduler's thread. The link is submitted to this task, then given a
     * ConditionalRunner that picks onFinish or onFailure, and only then started, so the completion
     * is in place before the link can finish.
     */
    protected final void startWithCallbacks(DuplexLink link, Runnable onFinish, Runnable onFailure) {
        this.scheduler.checkThread();
        submit(link);
        link.setCompletion(new ConditionalRunner(this, link, onFinish, onFailure));
        link.start();
    }

    public final ConnectionContext getTransport2() {
        return this.scheduler.getTransport();
    }

    protected final void scheduleTask(long delay, Runnable runnable) {
        if (!isDone()) {
            if (this.runnableQueue == null) {
                this.runnableQueue = new ObjectSet(4);
            }
            this.runnableQueue.add(runnable);
            this.scheduler.postDelayed(delay, runnable);
        }
    }

    @Override
    protected void onStart() {
        if (this.runnableQueue != null) {
            Cursor it = this.runnableQueue.iterator6();
            while (it.hasNext()) {
                this.scheduler.cancel((Runnable) it.next());
            }
        }
        if (this.pendingRun != null) {
            this.scheduler.cancel(this.pendingRun);
        }
    }

    protected void onReady() {
    }

    protected final void submitTask(Runnable r) {
        this.scheduler.runLater(r);
    }

    @Override
    public final void shutdown() {
        this.scheduler.checkThread();
        super.shutdown();
    }

    public final void cancelPendingTask() {
        if (this.pendingRun != null) {
            removeTask2(this.pendingRun);
        }
    }

    /**
     * Reuses one completion(40105) runnable across calls, so cancelPendingTask can reach it. Each
     * call posts it again.
     */
    public final void scheduleAfter(int delay) {
        if (!isDone()) {
            if (this.pendingRun == null) {
                this.pendingRun = completion(40105);
            }
            this.scheduler.postDelayed((long) delay, this.pendingRun);
        }
    }

    protected final void startWithCallback(DuplexLink link, Runnable notifyReady) {
        // The failure callback is whatever getConfigNullSafe returns for the link.
        startWithCallbacks(link, notifyReady, getConfigNullSafe((Stateful) link));
    }

    protected final boolean containsTask(Runnable work) {
        // Returns what scheduler.remove reports; runnableQueue is left untouched.
        return this.scheduler.remove(work);
    }

    @Override
    public final Connection2 getConfig() {
        return this.scheduler;
    }

    public final ConfigBase getContext() {
        return this.scheduler.getContext();
    }

    protected final Runnable wrapCallback(DuplexLink link, Runnable notifyReady) {
        return new DelayedRunner(this, link, notifyReady);
    }
}
