package prirono.osa;

/**
 * Hands the player's credentials to its pull session, which sends them to the plugin.
 */
public class SetAuthorizationRunner implements Runnable {
    final StreamPlayerImpl player;
    private final String username;
    private final String password;

    SetAuthorizationRunner(StreamPlayerImpl player, String username, String password) {
        this.player = player;
        this.username = username;
        this.password = password;
    }

    @Override
    public void run() {
        PullSession session = StreamPlayerImpl.getPullSession(this.player);
        if (session == null) {
            this.player.logMessage("no session to authorize");
        } else {
            session.setAuthInfo(this.username, this.password);
        }
    }
}
