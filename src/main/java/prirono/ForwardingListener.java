/*
 * Forwards every packet to its PortProbe together with a fixed index, so the probe can tell which
 * of its listeners got the reply.
 */
package prirono;

public class ForwardingListener implements PacketListener {
    final PortProbe owner;
    private final int index;

    @Override
    public void onPacket(PooledMessage message) {
        PortProbe.onPortReplyOf(this.owner, message, this.index);
    }

    ForwardingListener(PortProbe owner, int index) {
        this.owner = owner;
        this.index = index;
    }
}
