package prirono;

import prirono.util.BufferException2;
import prirono.util.OctoBuffer;

/**
 * Listener of the nonce fetch on one route slot of a StreamSplitter. A fetch that succeeds holds
 * the id of the split in its first four bytes and becomes a new split of the slot; a failed one is
 * logged with its status.
 */
public final class ErrorListener implements DataListener
{
    final StreamSplitter owner;
    private final PeerSlot slot;

    ErrorListener(StreamSplitter owner, PeerSlot slot)
    {
        this.owner = owner;
        this.slot = slot;
    }

    public void onData(OctoBuffer data, Session3 session)
    {
        if (session.isSuccess())
        {
            try
            {
                owner.addSplit(slot, data.readInt2(), data, session);
            }
            catch (BufferException2 e)
            {
                Log2.report(e, "nonce fetch on " + slot.address + " gave no split id", 12, "{%]9hh");
                session.close();
            }
        }
        else
        {
            Log2.logAt((Object) ("nonce fetch on " + slot.address + " failed: " + StatusCodes.describeStatus(session)), 140, "{%]9hh");
        }
    }
}
