/*
 * Base for payloads that serialise themselves through writeTo. Subclasses supply the byte count
 * through describe and the ranged write, and the whole-array and single-byte writes both go
 * through that ranged write.
 */
package prirono;

import prirono.util.ByteConsumer;
import prirono.util.ByteSource2;
import prirono.util.OctoBuffer;

public abstract class BinaryPayload implements ByteConsumer {
		public abstract int describe();
	/** The byte count writeTo produces, which each payload gives as describe. */
	public final int getSize() {
		return describe();
	}
	@Override
	public final int consume(ByteSource2 source) {
		return source.pipeTo(this);
	}
	public final byte[] toByteArray() {
		byte[] bytes = new byte[getSize()];
		OctoBuffer buffer = new OctoBuffer(bytes, 0, 0);
		writeTo(buffer);
		// Checks that the buffer holds exactly getSize bytes and is still backed by the same array
		// object, so describe and writeTo must agree.
		Assert.check((buffer.remaining() == getSize()) && (buffer.toByteArray() == bytes));
		return bytes;
	}
	public abstract void writeTo(ByteConsumer consumer);
	@Override
	public int write(byte[] bytes) {
		return write(bytes, 0, bytes.length);
	}
	@Override
	public abstract int write(byte[] bytes, int offset, int length);
	@Override
	public int advance(int value) {
		// Only the low eight bits of value are written, as one byte.
		return write(new byte[]{(byte) value}, 0, 1);
	}
}
