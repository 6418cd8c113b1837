package prirono.osa;

/**
 * Asks the player's pull session to play from a position. The mode is the seek scale: LATENCY (ms
 * behind live), MEDIA_TIME (ms into the media) or PERMIL (of the media's length).
 */
public class PullSeekRunner implements Runnable {
    static final int LATENCY = 3;
    static final int MEDIA_TIME = 4;
    static final int PERMIL = 5;

    final StreamPlayerImpl player;
    private final int mode;
    private final long position;

    PullSeekRunner(StreamPlayerImpl player, int mode, long position) {
        this.player = player;
        this.mode = mode;
        this.position = position;
    }

    @Override
    public void run() {
        StreamPlayerImpl.setPlayState(this.player, this.mode);
        StreamPlayerImpl.getPullSession(this.player).seek(this.mode, this.position);
    }
}
