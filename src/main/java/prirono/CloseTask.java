package prirono;

import java.io.IOException;

/**
 * The write listener a RequestChannel sets on the channel under its SslStreamChannel: once that
 * channel takes data, the records the engine holds are sent and the SslStreamChannel's handlers
 * run with the new state.
 */
public class CloseTask implements Stoppable {
    final RequestChannel owner;

    CloseTask(RequestChannel owner) {
        this.owner = owner;
    }

    @Override
    public void stop() {
        SslStreamChannel channel = RequestChannel.getOwner(owner);
        try {
            channel.engine.writeTo(SslStreamChannel.getChannel(channel));
        } catch (IOException e) {
            Log2.log((Object) (channel + ": " + e), 15, "{%]ZSx");
            SslStreamChannel.applyStatus(channel, 40102);
        }
        owner.updateFlags();
        owner.runHandlers();
    }

    @Override
    public String toString() {
        return "writable " + RequestChannel.getOwner(owner);
    }
}
