package prirono;

/**
 * Runs once the streams of a ChooseNode's children are set up: compares each stream's node with
 * the child it was opened for, and hands the relay a new ChooseNode over the streams' nodes only
 * if one changed.
 */
public class StreamUpdateTask implements Runnable
{
    final ChooseNode choose;
    private final StreamNode[] streamNodes;
    private final RelayChannel relay;

    @Override
    public void run()
    {
        // Cloned so the children of choose are left unchanged while the replacement is built.
        ResolvableNode[] children = (ResolvableNode[])choose.children.clone();
        boolean changed = false;

        for (int i = 0; i < children.length; ++i)
        {
            ResolvableNode node = streamNodes[i].getNode();

            if (node != choose.children[i])
            {
                changed = true;
                children[i] = node;
            }
        }

        if (changed)
        {
            relay.setNode(new ChooseNode(ServerAddressSet.of(children), children, choose.attributes, null));
        }
    }

    StreamUpdateTask(ChooseNode choose, StreamNode[] streamNodes, RelayChannel relay)
    {
        this.choose = choose;
        this.streamNodes = streamNodes;
        this.relay = relay;
    }
}
