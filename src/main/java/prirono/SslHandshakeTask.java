package prirono;

import java.io.IOException;

/**
 * Ends the TLS session of a closing SslStreamChannel: the engine's close_notify record is sent, and
 * once the channel underneath has taken it that channel is closed too and the SslStreamChannel
 * finishes. While the channel takes no more data this waits as its write listener.
 */
public class SslHandshakeTask implements Stoppable {
    final SslStreamChannel owner;

    SslHandshakeTask(SslStreamChannel owner) {
        this.owner = owner;
    }

    @Override
    public void stop() {
        SslEngineWrapper engine = owner.engine;
        Session3 channel = SslStreamChannel.getChannel(owner);
        try {
            if (engine.writeTo(channel) && !engine.isOutboundDone()) {
                engine.wrap(null);
            }
            if (engine.writeTo(channel)) {
                channel.removeListener(this);
                channel.flush();
                channel.shutdown();
                SslStreamChannel.applyStatus(owner, 40001);
            } else {
                channel.addListener(this);
            }
        } catch (IOException e) {
            Log2.log((Object) (owner + ": " + e), 15, "{%]ZSx");
            channel.shutdown();
            SslStreamChannel.applyStatus(owner, 40102);
        }
    }

    @Override
    public String toString() {
        return "close " + owner;
    }
}
