package prirono.osa;

/**
 * Runs when a player has shut down: logs it and takes the player off the system's list.
 */
public class ShutdownLogRunner implements Runnable {
    final StreamPlayerImpl player;
    private final PrironoSystem2 system;

    ShutdownLogRunner(StreamPlayerImpl player, PrironoSystem2 system) {
        this.player = player;
        this.system = system;
    }

    @Override
    public void run() {
        this.system.log("StreamPlayer " + this.player.playerName + " completed shutdown.");
        PrironoSystem2.getStreamPlayers(this.system).remove(this.player);
    }
}
