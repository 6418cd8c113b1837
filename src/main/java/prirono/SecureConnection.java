package prirono;

public class SecureConnection {
    /**
     * Static accessors ChannelStopper uses on an SslStreamChannel: the channel underneath, the
     * channel's ready flag (set while the stopper waits as write listener), and its status.
     */
    static Session3 getStream(SslStreamChannel t) {
        return SslStreamChannel.getChannel(t);
    }

    static boolean hasPending(SslStreamChannel t) {
        return SslStreamChannel.isReady(t);
    }

    static void setPending(SslStreamChannel t, boolean pending) {
        SslStreamChannel.setReady(t, pending);
    }

    static boolean fail(SslStreamChannel t, int status) {
        return SslStreamChannel.applyStatus(t, status);
    }
}
