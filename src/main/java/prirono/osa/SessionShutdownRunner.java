package prirono.osa;

/**
 * Logs that a channel session has ended.
 */
public class SessionShutdownRunner implements Runnable {
    final ChannelSession session;

    SessionShutdownRunner(ChannelSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        ChannelSession.getLog(this.session).log(this.session + "completed shutdown.");
    }
}
