package prirono;

public class ResponseListener implements ObjectSink {
    final PeerSet owner;

    /**
     * Ignored after an abort. activeCount must already be non-zero. A peer that acceptPeer rejects
     * gets a new connector group: mode 1 for "http" and 2 for other schemes. pendingQueue then
     * points to the newest group.
     */
    @Override
    public void accept(Object peer) {
        if (!this.owner.isAborted()) {
            Assert.checkQuiet(this.owner.activeCount != 0);
            if (!this.owner.acceptPeer((HostPort2)peer)) {
                ++this.owner.activeCount;
                ++this.owner.nextIndex;
                if (ProxyAwareSession.debugFlag) {
                    Log2.log((Object)("{%]rt4" + this.owner.config.getScheme() + "{%]aDn" + peer), 15, "{%]YCg");
                }

                ConnectorGroup group = new ConnectorGroup(this.owner.owner, "http".equals(this.owner.config.getScheme()) ? 1 : 2, this.owner.tracker, (HostPort2)peer, this.owner.handler);
                this.owner.chunkQueue.add(group);
                this.owner.pendingQueue = group;
                group.enqueue(new StreamCloseTask(this));
                group.start();
            }
        }

    }

    ResponseListener(PeerSet owner) {
        this.owner = owner;
    }

    static PeerSet getOwner(ResponseListener listener) {
        return listener.owner;
    }
}
