/*
 * Hands a pooled message to its owner's next listener. With no listener it logs when enabled and
 * recycles the message. The owner link is cleared before either step.
 */
package prirono;

public class PendingCallbackTask implements Runnable {
	final PooledMessage owner;

	@Override
	public void run() {
		PacketListener callback = this.owner.owner.next();
		if (callback == null) {
			if (this.owner.handler.connection.getTransport().system.socketSettings.logEnabled)
				Log2.logDirect("{%]AsH" + this.owner.getId() + "{%]YVa" + this.owner.owner.describe() + "{%]V7O", null, 15, "{%]ZSx");
			this.owner.owner = null;
			this.owner.recycle();
		} else {
			this.owner.owner = null;
			callback.onPacket(this.owner);
		}
	}

	PendingCallbackTask(PooledMessage owner) {
		this.owner = owner;
	}

	@Override
	public String toString() {
		return "{%]Y3X" + this.owner.owner + "{%]ZAR";
	}
}
