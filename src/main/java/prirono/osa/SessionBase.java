/*
 * Base for a client-facing session that outlives socket changes by obtaining a new ChannelSession
 * for each SocketConnection it is attached to. Public calls are submitted to the executor as
 * runner tasks. Work that needs the channel goes through runWhenConnected, which either runs it
 * now or keeps one postponed task that connectTo runs after the next attach. Problems are handed
 * to the registered listener as copies.
 */
package prirono.osa;

import prirono.Connection2;
import prirono.PendingListenerBase;

public abstract class SessionBase extends PendingListenerBase {
    private ProblemListener problemListener;
    protected final PrironoSystem2 log;
    protected final String sessionId;
    protected final Connection2 executor;
    /**
     * Only one postponed task is kept; a second postponement replaces the first.
     */
    private Runnable pendingCall;

    protected SessionBase(int id, PrironoSystem2 log, Connection2 executor) {
        this.log = log;
        this.sessionId = id + "";
        this.executor = executor;
    }

    protected final void notifyProblem(ProblemDetails problem) {
        if (this.problemListener != null) {
            // The listener gets a copy with its own map, so later additions to this problem do not
            // reach it.
            this.problemListener.problemOccured(problem.copy());
        }

    }

    // Runs the task on the current session, or keeps it until a new socket is attached.
    protected final void runWhenConnected(Runnable task) {
        if (this.isFinished()) {
            this.logMessage("is shut down!");
        } else if (this.currentSession() != null && !this.currentSession().isFinished()) {
            this.logMessage("calling on current sua session");
            this.currentSession().isActive();
            task.run();
        } else {
            this.logMessage("must postpone calling on current sua session ");
            this.pendingCall = task;
        }

    }

    protected final void logMessage(String message) {
        this.log.log("play | " + message);
    }

    public final void close() {
        this.executor.submit(new CloseSessionRunner(this));
    }

    @Override
    public void shutdown() {
        if (!this.isFinished()) {
            this.onStarted();
            this.applyStatus(40001);
        }
    }

    static void assignListener(SessionBase sessionBase, ProblemListener listener) {
        sessionBase.problemListener = listener;
    }

    protected final void connectTo(SocketConnection socket) {
        this.logMessage("setting new sockec connection. And making new PullSession. ");
        this.logMessage("Getting new pull session ... ");
        // Order matters: the subclass must create the new channel session in onSocketAttached
        // before currentSession is dispatched and given its completion listener.
        this.onSocketAttached(socket);
        this.dispatch(this.currentSession());
        this.currentSession().enqueue(new PullSessionCompletedListener(this, socket));
        if (this.isReady4()) {
            this.currentSession().isActive();
        }

        // The postponed task runs only once the new current session is in place.
        if (this.pendingCall != null) {
            this.pendingCall.run();
            this.pendingCall = null;
        }

    }

    public final void setProblemListener(ProblemListener listener) {
        this.executor.submit(new SetSessionProblemListenerRunner(this, listener));
    }

    protected abstract void onSocketAttached(SocketConnection socket);

    protected abstract boolean isReady4();

    protected abstract ChannelSession currentSession();

    protected abstract void onStarted();
}
