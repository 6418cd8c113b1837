package prirono.osa;

/**
 * Sets a player's progress listener on the executor.
 */
public class SetProgressListenerRunner implements Runnable {
    final StreamPlayerImpl player;
    private final ProgressListener listener;

    SetProgressListenerRunner(StreamPlayerImpl player, ProgressListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public void run() {
        StreamPlayerImpl.setProgressListenerFor(this.player, this.listener);
    }
}
