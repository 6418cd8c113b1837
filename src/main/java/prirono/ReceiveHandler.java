package prirono;

import prirono.util.OctoBuffer;

public class ReceiveHandler implements Callback2 {
	@Override
	public void onReady2() {
		// When a delegate is set, it handles readiness instead.
		if (ReadPump.getDelegate(this.owner) != null) {
			ReadPump.getDelegate(this.owner).onReady2();
			return;
		}
		// A pending read is done once. A negative result ends the stream: the handler
		// re-registers, then finishes with 40001.
		if (ReadPump.isPending(this.owner)) {
			ReadPump.setPending(this.owner, false);
			if (ReadPump.getChannel(this.owner).read(ReceiveHandler.this.buffer, 0) < 0) {
				ReadPump.register(this.owner, ReadPump.getChannel(this.owner), this);
				ReadPump.finish(this.owner, 40001);
				return;
			}
		}
		ReadPump.register(this.owner, ReadPump.getChannel(this.owner), this);
	}
	final ReadPump owner;
	private final OctoBuffer buffer;
	ReceiveHandler(ReadPump owner) {
		this.owner = owner;
		this.buffer = new OctoBuffer();
	}
}
