/*
 * Transport handler that passes each incoming chunk and its session to a new WriteTask, and
 * forwards a session error to the target as a null chunk. Its public fields hold write progress,
 * and the static getters expose the fixed buffer, tag and target.
 */
package prirono;

import prirono.util.OctoBuffer;

public final class ChunkedWriter implements TransportHandler,ReadyCheck {
	@Override
	public void onData(OctoBuffer chunk, Session3 session) {
		if (session.isError()) {
			this.target.onData(null, session);
		} else {
			// With no chunk, allocates one sized to the larger of offset and count plus the fixed
			// buffer's length. For example, offset 10, count 4 and a 100-byte buffer give 110.
			int size = Math.max(this.offset, this.count);
			if (chunk == null) {
				chunk = new OctoBuffer(size + this.buffer.length);
			} else if (!this.last)
				chunk.reset();
			new WriteTask(this, chunk, session).start();
		}
	}
	private final String tag;
	private final DataListener target;
	private final byte[] buffer;
	@Override
	public boolean isReady(){
		return FilteredBase.isNullOrReady(this.target);
	}
	public byte[] data;
	public boolean first = true;
	public boolean last = false;
	public int offset = 0;
	public int count = 0;
	public ChunkedWriter(byte[] buffer, String tag, DataListener target) {
		this.buffer = buffer;
		this.tag = tag;
		this.target = target;
	}
	static String getTag(ChunkedWriter writer) {
		return writer.tag;
	}
	static DataListener getTarget(ChunkedWriter writer) {
		return writer.target;
	}
	static byte[] getBuffer(ChunkedWriter writer) {
		return writer.buffer;
	}
}
