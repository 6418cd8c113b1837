package prirono;

import prirono.util.ByteBuffer2;

/**
 * A disconnect record for the log: a length and three texts, which the text log writes in that
 * order after "Disconnect".
 */
public final class EmptyResult implements Packet {
	private final int length;
	public final String text;
	public final String detail;
	public final String other;

	public EmptyResult(int length, String text, String detail, String other) {
		this.length = length;
		this.text = text;
		this.detail = detail;
		this.other = other;
	}

	public int length() {
		return this.length;
	}

	@Override
	public short getPriority() {
		return 7;
	}

	@Override
	public int getHeaderFlags() {
		return 15;
	}

	/**
	 * Written as tag 7, an int length slot, then the length and the three texts.
	 */
	@Override
	public int writeTo(ByteBuffer2 buf, long timeOffset) {
		int size = buf.writeShort(7) + buf.writeInt(0);
		int spos = buf.size() - 4;
		size += buf.writeInt(this.length) + buf.writeString(String.valueOf(this.text)) + buf.writeString(String.valueOf(this.detail))
				+ buf.writeString(String.valueOf(this.other));
		buf.writeIntAt(spos, size);
		return size;
	}
}
