package prirono;

import prirono.util.OctoBuffer;

/**
 * Copies what a channel delivers to a target session. Its WriteHandler reads from the channel into
 * the buffer when the channel is readable, and calls flush, which writes the buffer to the target.
 * busy is set while flush runs, blocked while the target leaves bytes unwritten; the target then
 * stops this pump (its write listener) once it can take more. filled says bytes were read since
 * the last flush.
 */
final class WritePump implements Stoppable {
	private final ByteChannel channel;
	private final Session3 target;
	private final OctoBuffer buffer = new OctoBuffer();
	private final WriteHandler handler = new WriteHandler(this);
	private boolean busy;
	private boolean blocked;
	private boolean filled;

	WritePump(ByteChannel channel, Session3 target) {
		this.channel = channel;
		this.target = target;
		channel.setWriteHandler(handler);
	}

	/** Whether the target has finished (its isClosed() is true while it runs). */
	public boolean isClosed() {
		return target.isFinished();
	}

	/**
	 * Writes the buffer to the target. If bytes remain, the pump waits as the target's write
	 * listener; otherwise it waits for the channel again.
	 */
	void flush() {
		busy = true;
		target.write(buffer);
		target.flush();
		filled = false;
		busy = false;
		blocked = !buffer.isEmpty();
		if (blocked)
			target.addListener(this);
		else if (!isClosed())
			channel.setWriteHandler(handler);
	}

	/** The target can take more: the rest of the buffer is written. */
	@Override
	public void stop() {
		blocked = false;
		flush();
	}

	static boolean isBusy(WritePump pump) {
		return pump.busy;
	}

	static boolean isBlocked(WritePump pump) {
		return pump.blocked;
	}

	static ByteChannel getChannel(WritePump pump) {
		return pump.channel;
	}

	/** Reads at most max bytes from the channel into the buffer; returns the count read. */
	static int fill(WritePump pump, int max) {
		return pump.channel.read(pump.buffer, max);
	}

	static void setFilled(WritePump pump, boolean filled) {
		pump.filled = filled;
	}
}
