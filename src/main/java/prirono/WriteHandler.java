/*
 * Write-ready callback for a WritePump. While the pump is closed, busy or blocked, it re-registers
 * itself on the channel; otherwise it fills with limit 32768, marks the pump filled if anything
 * came in, and flushes.
 */
package prirono;

public class WriteHandler implements Callback2 {
	@Override
	public void onReady2() {
		if ((this.owner.isClosed()) || (WritePump.isBusy(this.owner)) || (WritePump.isBlocked(this.owner))) {
			WritePump.getChannel(this.owner).setWriteHandler(this);
		} else {
			if (WritePump.fill(this.owner, 32768) > 0) {
				WritePump.setFilled(this.owner, true);
			}
			this.owner.flush();
		}
	}
	final WritePump owner;
	WriteHandler(WritePump owner) {
		this.owner = owner;
	}
}
