package prirono.osa;

import prirono.collection.util.ObjectSet;

/**
 * Subscribes a listener to the live time information the plugin sends with each new frame, or,
 * when it is subscribed already, removes it.
 */
public class RemoveLiveTimeRunner implements Runnable {
    final StreamPlayerImpl player;
    private final LiveOctoTimeListener listener;

    RemoveLiveTimeRunner(StreamPlayerImpl player, LiveOctoTimeListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public void run() {
        ObjectSet listeners = StreamPlayerImpl.getLiveListeners(this.player);
        if (!listeners.remove(this.listener)) {
            listeners.add(this.listener);
        }
    }
}
