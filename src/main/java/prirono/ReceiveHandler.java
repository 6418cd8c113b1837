/*
 * Readiness callback for a BoundedStream that delegates to a bound source when there is one, and
 * otherwise binds the inner stream with itself. If the stream was marked finished, it first clears
 * the mark and probes with a zero-limit read. A negative result also runs the readable check with
 * code 40001.
 */
package prirono;

import prirono.util.OctoBuffer;

public class ReceiveHandler implements Callback2 {
	@Override
	public void onReady2() {
		if (BoundedStream.getSource(this.owner) != null) {
			BoundedStream.getSource(this.owner).onReady2();
			return;
		}
		if (BoundedStream.isFinished(this.owner)) {
			BoundedStream.setFinished(this.owner, false);
			if (BoundedStream.getInner(this.owner).read(ReceiveHandler.this.buffer, 0) < 0) {
				BoundedStream.bindSource(this.owner, BoundedStream.getInner(this.owner), this);
				BoundedStream.checkReadable(this.owner, 40001);
				return;
			}
		}
		BoundedStream.bindSource(this.owner, BoundedStream.getInner(this.owner), this);
	}
	final BoundedStream owner;
	private final OctoBuffer buffer;
	ReceiveHandler(BoundedStream owner) {
		this.owner = owner;
		this.buffer = new OctoBuffer();
	}
}
