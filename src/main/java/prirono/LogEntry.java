package prirono;

import prirono.util.ByteBuffer2;
import prirono.util.TextBuilder;

/**
 * One logged record: the object logged (payload), its description (category) and tag, the mask,
 * the thread and thread context it was logged on, and the time. Formatters read the fields; the
 * server sink gets it through writeTo.
 */
public final class LogEntry implements Packet {
	private long time;
	private final boolean useFixedTime;
	private final int flags;
	private String text = null;

	/** Counts the entries of a log, from 1. */
	public final long sequence;

	/** The thread's name, as the text format gives it. */
	public final String source;

	/** The thread's name, as the line prefix gives it. */
	public final String thread;

	/** The thread's context name. */
	public final String detail;

	public final Object payload;

	public final String category;

	public final String tag;

	/** The low seven bits of the mask. */
	public final int level;

	/** A stack trace taken when the entry was logged, or null. */
	public Throwable rootCause;

	/**
	 * The time is read once, here; a source that is not advancing gives a time that adjustTime
	 * moves by the offset it is given, as in PacketHeader2.
	 */
	public LogEntry(TimeSource time, long sequence, String thread, String detail, Object payload, String category, String tag, int mask, Throwable rootCause) {
		this.time = time.currentTime2();
		this.useFixedTime = time.isAdvancing();
		this.sequence = sequence;
		this.source = thread;
		this.thread = thread;
		this.detail = detail;
		this.payload = payload;
		this.category = category;
		this.tag = tag;
		this.flags = mask;
		this.level = mask & 127;
		this.rootCause = rootCause;
	}

	public long adjustTime(long offset) {
		return this.useFixedTime ? this.time : this.time + offset;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public int getHeaderFlags() {
		return this.flags;
	}

	@Override
	public short getPriority() {
		return 3;
	}

	/**
	 * Written as tag 3, an int length slot, then sequence, time, mask, thread, context,
	 * category, tag, the payload's text and the root cause's trace ("" for none).
	 */
	@Override
	public int writeTo(ByteBuffer2 buf, long timeOffset) {
		int size = buf.writeShort(3) + buf.writeInt(0);
		int spos = buf.size() - 4;
		String payloadText = this.payload instanceof Throwable ? Time.formatTrace((Throwable) this.payload) : String.valueOf(this.payload);
		size += buf.writeLong(this.sequence) + buf.writeLong(adjustTime(timeOffset)) + buf.writeInt(this.flags)
				+ buf.writeString(String.valueOf(this.thread)) + buf.writeString(String.valueOf(this.detail))
				+ buf.writeString(String.valueOf(this.category)) + buf.writeString(this.tag == null ? "" : this.tag)
				+ buf.writeString(payloadText) + buf.writeString(this.rootCause == null ? "" : Time.formatTrace(this.rootCause));
		buf.writeIntAt(spos, size);
		return size;
	}

	/**
	 * The text form is built on the first call and kept, so it keeps the time it had then.
	 */
	@Override
	public synchronized String toString() {
		if (this.text == null) {
			TextBuilder sb = new TextBuilder();
			new TextLogFormatter().logRecord(StringTransformer.DEFAULT, sb, this, 0L);
			this.text = sb.toString();
		}
		return this.text;
	}
}
