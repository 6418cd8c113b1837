package prirono;

import java.io.IOException;

/**
 * The read callback a RequestChannel sets on the channel under its SslStreamChannel: once that
 * channel has data, it is read into the engine and the SslStreamChannel's handlers run with the
 * new state.
 */
public class SessionReadyTask implements Callback2 {
    final RequestChannel owner;

    SessionReadyTask(RequestChannel owner) {
        this.owner = owner;
    }

    @Override
    public void onReady2() {
        SslStreamChannel channel = RequestChannel.getOwner(owner);
        try {
            channel.engine.readFrom(SslStreamChannel.getChannel(channel));
        } catch (IOException e) {
            Log2.log((Object) (channel + ": " + e), 15, "{%]ZSx");
            SslStreamChannel.applyStatus(channel, 40102);
        }
        owner.updateFlags();
        owner.runHandlers();
    }

    @Override
    public String toString() {
        return "readable " + RequestChannel.getOwner(owner);
    }
}
