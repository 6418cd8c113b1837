package prirono.osa;

/**
 * Plays from a position in permille of the media's length.
 */
public class SetPermilPositionRunner implements Runnable {
    final StreamPlayerImpl player;
    private final int permil;

    SetPermilPositionRunner(StreamPlayerImpl player, int permil) {
        this.player = player;
        this.permil = permil;
    }

    @Override
    public void run() {
        StreamPlayerImpl.queueTimeUpdateFor(this.player, PullSeekRunner.PERMIL, this.permil);
    }
}
