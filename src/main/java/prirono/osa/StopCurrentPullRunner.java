package prirono.osa;

/**
 * Stops what the player's pull session is playing.
 */
public class StopCurrentPullRunner implements Runnable {
    final StreamPlayerImpl player;

    StopCurrentPullRunner(StreamPlayerImpl player) {
        this.player = player;
    }

    @Override
    public void run() {
        PullSession session = StreamPlayerImpl.getPullSession(this.player);
        if (session != null) {
            session.stop();
        }
    }
}
