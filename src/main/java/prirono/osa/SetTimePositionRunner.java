package prirono.osa;

/**
 * Plays at a latency in ms behind live.
 */
public class SetTimePositionRunner implements Runnable {
    final StreamPlayerImpl player;
    private final long latency;

    SetTimePositionRunner(StreamPlayerImpl player, long latency) {
        this.player = player;
        this.latency = latency;
    }

    @Override
    public void run() {
        StreamPlayerImpl.queueTimeUpdateFor(this.player, PullSeekRunner.LATENCY, this.latency);
    }
}
