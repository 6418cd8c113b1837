package prirono.osa;

/**
 * Sets a player's URL listener on the executor.
 */
public class SetUrlListenerRunner implements Runnable {
    final StreamPlayerImpl player;
    private final UrlListener listener;

    SetUrlListenerRunner(StreamPlayerImpl player, UrlListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public void run() {
        StreamPlayerImpl.setUrlListenerFor(this.player, this.listener);
    }
}
