/*
 * Runnable that sends one keep-alive packet for a ChannelSession3 and then reschedules itself.
 * Each packet carries the stream header, a fixed int and a sequence number, and the send time is
 * added to the owner's pending list.
 */
package prirono;

import prirono.util.MathUtils;
import prirono.util.OctoBuffer;

public class KeepAliveTask implements Runnable {

    final ChannelSession3 owner;

    @Override
    public void run() {
        long streamTime = this.owner.currentTime();
        // Capacity is the factory's getVersion() value plus 8, for the two ints written after the
        // header.
        OctoBuffer pkt = new OctoBuffer(ChannelSession3.getFactory(this.owner).getVersion() + 8);
        ChannelSession3.getStream(this.owner).writeHeader(pkt);
        pkt.writeInt(208716044);
        // The sequence is sessionId plus the pending count before the add below. For example,
        // sessionId 100 with 3 times pending sends 103.
        pkt.writeInt(ChannelSession3.getSessionId(this.owner) + ChannelSession3.getPending(this.owner).size());
        ChannelSession3.getPending(this.owner).add(streamTime);
        ChannelSession3.getStream(this.owner).deliver(pkt, ChannelSession3.getFactory(this.owner));
        // run again after a slightly randomized delay
        ChannelSession3.schedule(this.owner, MathUtils.randomBelow(200) + 900, this);
    }

    KeepAliveTask(ChannelSession3 channelSession3) {
        this.owner = channelSession3;
    }
}
