/*
 * Receives peer addresses for a PeerSet. Peers for which acceptPeer returns false raise the active
 * count and next index, and get a ConnectorGroup that is added to both the chunk and pending
 * queues, given a StreamCloseTask and started. A stopped PeerSet ignores every peer.
 */
package prirono;

public class ResponseListener implements ObjectSink {
    final PeerSet owner;

    @Override
    public void accept(Object peer) {
        if (!this.owner.isStopped()) {
            // At least one peer must already be counted as active when a new one arrives.
            Assert.checkQuiet(PeerSet.activeCountOf(this.owner) != 0);
            if (!PeerSet.acceptPeer(this.owner, (HostPort2)peer)) {
                PeerSet.setActiveCount(this.owner, PeerSet.activeCountOf(this.owner) + 1);
                PeerSet.setNextIndex(this.owner, PeerSet.nextIndexOf(this.owner) + 1);
                if (ProxyAwareSession.debugFlag) {
                    Log2.log((Object)("{%]rt4" + PeerSet.ownerOf(this.owner).getName() + "{%]aDn" + peer), 15, "{%]YCg");
                }

                // Mode 1 is used when the owner's name is "http", and 2 otherwise.
                ConnectorGroup group = new ConnectorGroup(PeerSet.connectionOf(this.owner), "http".equals(PeerSet.ownerOf(this.owner).getName()) ? 1 : 2, PeerSet.trackerOf(this.owner), (HostPort2)peer, PeerSet.configOf(this.owner));
                PeerSet.chunkQueueOf(this.owner).add(group);
                PeerSet.pendingQueueOf(this.owner).add(group);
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
