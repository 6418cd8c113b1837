package prirono;

import prirono.util.OctoBuffer;

/**
 * The attempts of a SplitStream connect: each part stream in turn, its slot as the value and a
 * connect of that part with the slot's options, sending its own copy of the opening body, as the
 * target.
 */
public final class IteratorSource implements ConnectionResult {
	final SplitStream owner;
	private final PeerSlot[] slots;
	private final ConnectionContext context;
	private final OctoBuffer body;
	/** The slot given last by getValue. */
	private int index = -1;

	IteratorSource(final SplitStream owner, final PeerSlot[] slots, final ConnectionContext context, final OctoBuffer body) {
		this.owner = owner;
		this.slots = slots;
		this.context = context;
		this.body = body;
	}

	@Override
	public Object getValue() {
		if (index + 1 >= slots.length) {
			return null;
		}
		++index;
		return slots[index];
	}

	@Override
	public SslChannel getTarget() {
		final PeerSlot slot = slots[index];
		final OctoBuffer copy = new OctoBuffer(body.peek(0, body.describe()));
		return owner.streams[index].connect(context, slot.route, copy);
	}
}
