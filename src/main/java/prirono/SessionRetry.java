package prirono;

public class SessionRetry implements Runnable {
    final ChannelSession3 owner;

    /**
     * Shuts the channel down when the session has ended meanwhile. Starts the stream on code 40001; any
     * other code is logged and fails the session.
     */
    @Override
    public void run() {
        if (!this.owner.isActive()) {
            this.owner.channel.shutdown();
        } else if (this.owner.channel.getCode() == 40001) {
            this.owner.startStream();
        } else {
            Log2.log((Object)("{%]EVW" + this.owner.key + "{%]fB7" + StatusCodes.describeStatus(this.owner.channel)), 12, "{%]GZg");
            this.owner.applyStatus(this.owner.channel.getCode());
        }
    }

    SessionRetry(ChannelSession3 owner) {
        this.owner = owner;
    }
}
