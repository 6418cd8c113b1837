/*
 * Base for UDP peer entries that filter packets by endpoint address and track when traffic was
 * last seen. Packets reach the subclass's handleFi through accept or forward, and both first move
 * lastTick forward; deliver also sets it. delayFor turns that tick into a remaining delay.
 * matches, decode and measure key entries on the HostPort2 address, with offset zero.
 */
package prirono;

import prirono.util.OctoBuffer;

public abstract class PeerEntry extends AbstractFrame implements MessageFilter {
    protected final UdpEndpoint endpoint;
    private int lastTick;

    private void updateTick() {
        int k = connection.getTruncatedTime();
        // Comparing the difference instead of the raw values lets the tick move only forward, even
        // when the truncated int time wraps around.
        if (k - lastTick >= 0) {
            lastTick = k;
        }
    }

    @Override
    public final int delayFor(long l) {
        int delay = 0;
        SocketSystem system = connection.getTransport().system;
        HostPort2 address = endpoint.address;
        // A peer on this system's own address and on one of its configured ports gets a fixed
        // delay at once.
        if (address.matchesAddress(system.getAddress())) {
            int[] ports = system.socketSettings.ports;
            for (int i = 0; i < ports.length; i++) {
                if (ports[i] == address.getPort()) {
                    return 0x5265c00;
                }
            }
        }
        // delay is first the time elapsed since the last tick. Inside the accepted range it
        // becomes 300000 minus that time; e.g. 100000 elapsed gives 200000. Any value outside the
        // range yields 0.
        delay = (int) l - this.lastTick;
        if (delay >= -2000 && delay < 0x493e0) {
            delay = 300000 - delay;
        } else {
            delay = 0;
        }
        return delay;
    }

    @Override
    public final boolean matches(ProtocolFactory factory, OctoBuffer buffer, int i, Object obj) {
        // A match needs offset zero and a UdpEndpoint key whose address equals obj.
        return i == 0 && factory instanceof UdpEndpoint && obj.equals(((UdpEndpoint) factory).address);
    }

    protected PeerEntry(Connection2 connection, UdpEndpoint endpoint) {
        super(connection, endpoint);
        this.endpoint = endpoint;
        lastTick = (int) connection.currentTime();
    }

    /**
     * Builds a LimitedReceiver on the context's connection and calls finish(i) on it before
     * returning it.
     */
    public static PeerEntry create(ConnectionContext context, UdpEndpoint udpEndpoint, int i) {
        LimitedReceiver receiver = new LimitedReceiver(context.connection, udpEndpoint);
        receiver.finish(i);
        return receiver;
    }

    @Override
    public final AbstractFrame split(Connection2 connection, PacketListener listener) {
        // Splitting is not supported here: the call is logged and null is returned.
        Log2.log((Object) "{%]RaE", 5, "{%]ZSx");
        return null;
    }

    @Override
    public final boolean forward(PacketBuffer packet, OctoBuffer buffer, int i, ProtocolFactory factory) {
        updateTick();
        if (factory instanceof UdpEndpoint) {
            return handleFi(packet, buffer, i, ((UdpEndpoint) factory).address);
        } else {
            Log2.log((Object) ("{%]hoD" + this + "{%]dzd" + factory), 5, "{%]ZSx");
            return false;
        }
    }

    @Override
    public final ProtocolFactory decode(OctoBuffer buffer, int i, Object obj) {
        Assert.checkQuiet(i == 0);
        return new UdpEndpoint((HostPort2) obj);
    }

    @Override
    public final int measure(OctoBuffer buffer, int i, Object obj) {
        return UdpEndpoint.mix(obj.hashCode());
    }

    protected final void deliver(PooledMessage message, long l, byte[] data, int i, HostPort2 sender) {
        // Sets lastTick straight to the given time, without the forward-only check that updateTick
        // uses.
        lastTick = (int) l;
        message.init(l, data, i, sender, this);
    }

    @Override
    public final boolean accept(PacketBuffer packet, OctoBuffer buffer, int i, Object obj) {
        updateTick();
        return handleFi(packet, buffer, i, (HostPort2) obj);
    }

    public final UdpEndpoint getEndpoint() {
        return endpoint;
    }

    @Override
    public ProtocolFactory getKey() {
        return getEndpoint();
    }

    protected abstract boolean handleFi(PacketBuffer packetbuffer, OctoBuffer buffer, int i, HostPort2 sender);

    @Override
    public Node getLink() {
        return getEndpoint();
    }
}
