/*
 * Abstract Node that builds channels and tasks for one protocol. createChannel wraps createBase
 * and attaches a listener when one is given; transform maps onto copyWith, and getAddress onto the
 * node's root.
 */
package prirono;

import prirono.collection.util.MapCollection;

public abstract class ProtocolFactory extends Node {

    /**
     * The listener is added only when it is non-null; the channel is returned either way.
     */
    public final AbstractFrame createChannel(ConnectionContext bootstrap, PacketListener registration) {
        AbstractFrame ch = createBase(bootstrap);
        if (registration != null) {
            ch.addListener(registration);
        }
        return ch;
    }

    public final HostPort2 getAddress() {
        return root();
    }

    protected ProtocolFactory(MapCollection m) {
        super(m);
    }

    @Override
    public Node transform(TransformOption c) {
        return copyWith(c);
    }

    public abstract ResponseHandler createTask(ConnectionContext connectionBuilder, ConnectOptions connectConfig);

    public abstract AbstractFrame createBase(ConnectionContext bootstrap);

    protected abstract boolean isCompatible(ConnectionContext bootstrap, ProtocolFactory transportConn);

    public abstract ProtocolFactory copyWith(TransformOption c);

    public abstract int getVersion();
}
