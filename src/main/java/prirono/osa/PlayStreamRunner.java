package prirono.osa;

/**
 * Registers a new player with the system and launches the plugin when there is no live
 * connection to it.
 */
public class PlayStreamRunner implements Runnable {
    final PrironoSystem2 system;
    private final StreamPlayerImpl player;
    private final String streamUrl;

    PlayStreamRunner(PrironoSystem2 system, StreamPlayerImpl player, String streamUrl) {
        this.system = system;
        this.player = player;
        this.streamUrl = streamUrl;
    }

    @Override
    public void run() {
        this.system.log("Playing stream " + this.streamUrl + " in player " + this.player.sessionId);
        PrironoSystem2.getStreamPlayers(this.system).add(this.player);
        // The player is closed together with the system.
        PrironoSystem2.attachTask(this.system, this.player);
        SocketConnection connection = PrironoSystem2.getConnection(this.system);
        if (connection == null || connection.isFinished()) {
            PrironoSystem2.ensureLaunched(this.system, false);
        }
    }
}
