package prirono;

import prirono.util.OctoBuffer;

public class RelayChannel extends FilteredBase implements StreamNode {
    private final SocketSystem socket;
    private ResolvableNode node;
    DataListener listener;

    @Override
    public Node getNodeRef() {
        return getNode();
    }

    @Override
    public void onData(OctoBuffer buf, Session3 session) {
        // Must run on the scheduler's thread.
        executor.checkThread();

        // Data that arrives after stop, or before a listener is attached, is dropped, not
        // buffered.
        if (isStopped() || listener == null) {
            if (socket.socketSettings.logEnabled) {
                Log2.logAt(
                    "{%]lyF" + session.requestRoute() + 
                    "{%]YVa" + node + 
                    (isStopped() ? "{%]c9K" : "{%]x7y"), 
                    15, 
                    "{%]ZSx");
            }
            session.discard();
            return;
        }
        if (socket.socketSettings.logEnabled
        && !((Object) listener instanceof NullChannel)) {
            Log2.logAt(
                "{%]uIH" + session.requestRoute() + 
                "{%]YVa" + node + 
                "{%]YVa" + listener, 
                15, 
                "{%]ZSx");
        }
        listener.onData(buf, session);
    }

    @Override
    protected void updateNode(Node node) {
        // A node of a different class only triggers a quiet assertion and is still stored. The
        // cast below requires a ResolvableNode.
        if (!node.equals(this.node)) {
            if (node.getClass() != this.node.getClass()) {
                Assert.checkQuietWithMessage(
                    false, 
                    this.node + 
                    "{%]wXf" + node + 
                    "{%]tVz" + this);
            }
            this.node= (ResolvableNode)node;
        }
    }

    @Override
    public final void attach(DataListener listener) {
        this.listener= listener;
    }

    public RelayChannel(ConnectionContext context, ResolvableNode node) {
        super(context.connection);
        this.socket= context.system;
        this.node= node;
    }

    public final void setNode(ResolvableNode node) {
        this.node= node;
    }

    @Override
    public final void bindChannel(SslChannel channel) {
        super.bindChannel(channel);
    }

    @Override
    public final boolean isReady() {
        // Ready when no listener is attached or the listener is ready.
        return isNullOrReady(listener);
    }

    @Override
    public final ResolvableNode getNode() {
        return node;
    }
}
