/*
 * A relay channel for a PrefixStream. When the owner's flag is set, it handles a 2-byte prefix
 * value: with no incoming buffer it substitutes one holding the owner's prefixValue, and otherwise
 * it echoes the received bytes to the source before relaying. onFailure replaces the node with a
 * new PrefixStream when the value in values[0] or the node no longer match the owner's.
 */
package prirono;

import prirono.util.OctoBuffer;

public class ReplyHandler extends RelayChannel
{
    final PrefixStream owner;
    private final int[] values;
    final boolean verify;

    @Override
    public void onData(OctoBuffer buffer0, Session3 source1)
    {
        if (verify)
        {
            if (buffer0 == null)
            {
                // A null buffer is replaced by a 2-byte buffer holding the owner's prefixValue, so
                // in verify mode super.onData always receives data.
                buffer0 = new OctoBuffer(2);
                buffer0.writeShort(owner.prefixValue);
            }
            else
            {
                Assert.checkQuiet(buffer0.describe() == 2);
                // The 2-byte value is echoed back; unless both bytes go out, the source is shut
                // down and the data dropped.
                if (source1.write(buffer0.copy()) != 2)
                {
                    Log2.log((Object) ("{%]sdP" + source1), 12, "{%]ZSx");
                    source1.shutdown();
                    return;
                }
            }
        }
        super.onData(buffer0, source1);
    }

    @Override
    public void onFailure(final Node node0)
    {
        // values[0] is read at failure time rather than copied at construction, so the current
        // content of the shared array is compared.
        final int v = values[0];
        // Only when both the value and the node match the owner does the method do nothing.
        if (v != owner.prefixValue || !node0.equals(owner.inner))
            updateNode(new PrefixStream((ResolvableNode) node0, v, owner.attributes, null));
    }

    ReplyHandler(final PrefixStream owner, final ConnectionContext state, final ResolvableNode inner, final int[] v)
    {
        super(state, inner);
        this.owner = owner;
        this.values = v;
        this.verify = owner.hasFlag();
    }
}
