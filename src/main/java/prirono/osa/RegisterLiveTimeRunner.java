package prirono.osa;

/**
 * Asks the plugin once for the live time information; the reply goes to the listener under a new
 * tid.
 */
public class RegisterLiveTimeRunner implements Runnable {
    final StreamPlayerImpl player;
    private final LiveOctoTimeListener listener;

    RegisterLiveTimeRunner(StreamPlayerImpl player, LiveOctoTimeListener listener) {
        this.player = player;
        this.listener = listener;
    }

    @Override
    public void run() {
        RegisterOnDemandTimeRunner.request(this.player, this.listener);
    }
}
