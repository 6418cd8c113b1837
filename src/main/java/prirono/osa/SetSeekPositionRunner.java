package prirono.osa;

/**
 * Plays from a position in seconds into the media.
 */
public class SetSeekPositionRunner implements Runnable {
    final StreamPlayerImpl player;
    private final long seconds;

    SetSeekPositionRunner(StreamPlayerImpl player, long seconds) {
        this.player = player;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        StreamPlayerImpl.queueTimeUpdateFor(this.player, PullSeekRunner.MEDIA_TIME, this.seconds * 1000L);
    }
}
