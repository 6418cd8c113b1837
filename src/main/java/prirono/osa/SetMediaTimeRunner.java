package prirono.osa;

/**
 * Plays from a position in microseconds into the media.
 */
public class SetMediaTimeRunner implements Runnable {
    final StreamPlayerImpl player;
    private final long microseconds;

    SetMediaTimeRunner(StreamPlayerImpl player, long microseconds) {
        this.player = player;
        this.microseconds = microseconds;
    }

    @Override
    public void run() {
        StreamPlayerImpl.queueTimeUpdateFor(this.player, PullSeekRunner.MEDIA_TIME, this.microseconds / 1000L);
    }
}
