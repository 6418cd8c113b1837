/*
 * Ties a channel to a session: when run, a finished channel has this task cancelled from the
 * session. Otherwise the session is expected to have failed, and its code is applied to the
 * channel after this task is removed from it and the event logged. Equality uses the identity of
 * both references, and the hash combines both hashes once at construction.
 */
package prirono;

import prirono.util.Hashes;

public final class SessionTask2 implements Runnable {

    public int hashCode() {
        return hash;
    }

    public String toString() {
        return "{%]ZtY" + session + "{%]j+n" + channel
                + "{%]ZuY";
    }

    public boolean equals(Object child) {
        boolean v = false;
        if (child instanceof SessionTask2) {
            SessionTask2 s = (SessionTask2) child;
            if ((s.channel == this.channel) && (s.session == this.session)) {
                v = true;
            }
        }
        return v;
    }

    public void run() {
        if (channel.isFinished()) {
            session.cancel(this);
        } else {
            // Reaching here with a session that has not failed is reported quietly, and the status
            // is still applied.
            Assert.checkQuiet(StatusCodes.isFailure(session));
            // The task removes itself before the status change reaches the channel.
            channel.removeTask(this);
            Log2.log(channel + "{%]o+9"
                    + StatusCodes.describeStatus(session) + "{%]1Z+"
                    + session, 15, "{%]UYm");
            channel.applyStatus(session.getCode());
        }
    }

    SessionTask2(StateMachine channel, TaskQueue2 session) {
        this.session = session;
        this.channel = channel;
        // Computed once from both hashes, which agrees with equals on the same pair.
        this.hash = Hashes.hashIntPair(channel.hashCode(), this.session.hashCode());
    }

    SessionTask2(StateMachine channel, TaskQueue2 session,
            SessionTask2 ignored) {
        this(channel, session);
    }

    private final TaskQueue2 session;
    private final StateMachine channel;
    private final int hash;

}
