package prirono;

import prirono.util.OctoBuffer;

/**
 * Passes a session handed over by a WriteBuffer on to the next listener wrapped in a new
 * WriteBuffer.
 */
public final class ChainedHandler implements DataListener {
    final WriteBuffer owner;
    private final DataListener next;

    ChainedHandler(WriteBuffer owner, DataListener next) {
        this.owner = owner;
        this.next = next;
    }

    @Override
    public void onData(OctoBuffer data, Session3 session) {
        next.onData(data, session == null ? null : new WriteBuffer(session));
    }
}
