/*
 * Frame that claims slot tag, the key's depth, on a SlotChannel and passes forwarding, sizing,
 * decoding and matching to the channel's current handler. When tag is negative, each delegate sees
 * a limit two bytes smaller. The slot is released on a state change only if it was assigned. split
 * moves the work to a new reader under another owner and finishes this one.
 */
package prirono;

import prirono.util.OctoBuffer;

public final class ChunkedBodyReader extends AbstractFrame {
	private boolean active;

	@Override
	public boolean forward(PacketBuffer sink, OctoBuffer buf,
			int limit, ProtocolFactory frame) {
		if (frame instanceof ChainedKey) {
			ChainedKey inKey = (ChainedKey) frame;
			// A negative tag is written in front of the payload as a two-byte prefix
			if (tag < 0 && inKey.depth == tag) {
				buf.prependShort(tag);
				boolean ok = codec.current.forward(sink, buf, limit,
						inKey.parent);
				// Skips the two bytes that prependShort added before forwarding.
				buf.skip(2L);
				return ok;
			}
			if (inKey.depth >= 0) {
				return codec.current.deliver(buf, inKey.parent);
			}
		}
		Log2.log((Object) new StringBuilder("{%]hoD").append(getKey()).append("{%]dzd")
				.append(frame).toString(), 5, "{%]ZSx");
		return false;
	}

	@Override
	public int measure(OctoBuffer buf, int limit, Object inData) {
		// For example, a limit of 100 with a negative tag leaves 98 for the inner measure, and the
		// result is then combined with tag.
		int limitOffset = (tag < 0) ? limit - 2 : limit;
		return ChainedKey.combineHash(
				codec.current.measure(buf, limitOffset, inData), tag);
	}

	@Override
	public ProtocolFactory decode(OctoBuffer buf, int limit,
			Object inData) {
		return (tag < 0) ? new PrefixGram(tag, codec.current.decode(
				buf, limit - 2, inData)) : new ThresholdGram(tag,
				codec.current.decode(buf, limit, inData));
	}

	@Override
	public boolean matches(ProtocolFactory key, OctoBuffer buf,
			int limit, Object inData) {
		if (key instanceof ChainedKey) {
			ChainedKey inKey = (ChainedKey) key;
			if (inKey.depth == tag
					&& codec.current.matches(inKey.parent,
							buf, (tag < 0) ? limit - 2 : limit,
							inData)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int delayFor(long t) {
		return (codec.current == null) ? 1000 : codec.current.delayFor(t);
	}

	ChunkedBodyReader(Connection2 j, ChainedKey key,
			SlotChannel slots, int maxdelay) {

		super(j, key);

		marker = key;
		codec = slots;
		tag = key.depth;

		// If the slot cannot be assigned, the frame finishes at once with 40106 and active stays
		// false, so onStateChange never releases a slot it did not get.
		if (slots.assignSlot(tag, this, maxdelay))
			active = true;
		else
			finish(40106);
	}

	@Override
	public Node getLink() {
		return getKey();
	}

	@Override
	protected void onStateChange(int status) {
		if (active) {
			codec.releaseSlot(tag, this);
		}
	}

	@Override
	public ProtocolFactory getKey() {
		return marker;
	}

	private final int tag;

	private final SlotChannel codec;

	private final ChainedKey marker;

	@Override
	public AbstractFrame split(Connection2 newOwner,
			PacketListener listener) {
		ChunkedBodyReader xr;
		if (!isOpen()) {
			Log2.log((Object) new StringBuilder("{%]WEK").append(this)
					.append("{%]Qk6")
					.append(StatusCodes.describeStatus(this))
					.toString(), 15, "{%]ZSx");
			xr = null;
		} else {
			xr = new ChunkedBodyReader(newOwner, marker,
					codec, 5);
			xr.setListener(listener);
			// Cleared before finish so this reader's onStateChange skips releaseSlot; the new
			// reader has made its own assignSlot call for the same tag.
			active = false;

			finish(40036);
		}

		return xr;
	}

}
