/*
 * Refreshes a SplitStream after its per-stream nodes may have changed. For each stream index it
 * compares the PrefixStream node's inner stream with the split's current stream, and on a
 * difference puts the new stream and a new ConnectionLabel into copies of the arrays. The peers
 * are always initialized with the resulting labels, but a new SplitStream is built and set on the
 * relay only when at least one stream changed.
 */
package prirono;

public class HandlerUpdateTask implements Runnable
{
    final SplitStream split;
    private final StreamNode[] streamNodes;
    private final PeerSlot[] peers;
    private final RelayChannel relay;

    @Override
    public void run()
    {
        // Clones keep the original split unchanged, since it is still the relay's node when
        // nothing changed.
        ConnectionLabel[] tags = (ConnectionLabel[])split.streamArray.clone();
        ResolvableNode[] streams = (ResolvableNode[])split.streams.clone();
        boolean changed = false;

        // streamNodes must hold at least as many entries as split.streams, and each node must be a
        // PrefixStream or the cast throws.
        for (int i = 0; i < split.streams.length; ++i)
        {
            PrefixStream node =
                (PrefixStream)streamNodes[i].getNode();

            if (node.inner != split.streams[i])
            {
                changed = true;

                streams[i] = node.inner;
                // The label pairs the new stream with the old label at the same index.
                tags[i] = new ConnectionLabel(
                    node.inner, split.streamArray[i]);
            }
        }

        // Runs even when nothing changed, then with labels equal to the split's own.
        PeerSlot.initAll(tags, peers);

        if (changed)
        {
            SplitStream value = new SplitStream(
                streams,
                tags,
                split.attributes,
                null);

            relay.setNode(value);
        }
    }

    HandlerUpdateTask(
        SplitStream split,
        StreamNode[] streamNodes,
        PeerSlot[] peers,
        RelayChannel relay)
    {
        this.split = split;
        this.streamNodes = streamNodes;
        this.peers = peers;
        this.relay = relay;
    }
}
