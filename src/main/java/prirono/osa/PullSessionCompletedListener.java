package prirono.osa;

/**
 * Runs when a player's channel session on the given socket ends. While the socket is still up
 * and that session is still the player's current one, its problem goes to the player's listener;
 * when the socket is down, a new connection replaces the session.
 */
public class PullSessionCompletedListener implements Runnable {
    final SessionBase owner;
    private final SocketConnection socket;

    PullSessionCompletedListener(SessionBase owner, SocketConnection socket) {
        this.owner = owner;
        this.socket = socket;
    }

    @Override
    public void run() {
        ChannelSession session = this.owner.currentSession();
        if (this.owner.isFinished() || session == null || session.socket != this.socket || this.socket.isFinished()) {
            return;
        }
        this.owner.logMessage("session ended: " + session.getProblem());
        if (session.getProblem() != null) {
            this.owner.notifyProblem(session.getProblem());
        }
    }
}
