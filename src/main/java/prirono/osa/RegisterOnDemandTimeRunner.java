package prirono.osa;

import prirono.collection.util.HashArrayMap;

/**
 * Asks the plugin once for the on-demand time information; the reply goes to the listener under
 * a new tid.
 */
public class RegisterOnDemandTimeRunner implements Runnable {
    final StreamPlayerImpl player;
    private final OnDemandOctoTimeListener listener;

    RegisterOnDemandTimeRunner(StreamPlayerImpl player, OnDemandOctoTimeListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public void run() {
        request(this.player, this.listener);
    }

    /**
     * Tids are "t0", "t1", ... per player; the listener stays registered under its tid.
     */
    static void request(StreamPlayerImpl player, Object listener) {
        HashArrayMap listeners = StreamPlayerImpl.getOctoTimeListeners(player);
        String tid = "t" + listeners.size();
        listeners.put(tid, listener);
        PullSession session = StreamPlayerImpl.getPullSession(player);
        if (session == null) {
            player.logMessage("no session to ask for time info");
        } else {
            session.requestOctotime(tid);
        }
    }
}
