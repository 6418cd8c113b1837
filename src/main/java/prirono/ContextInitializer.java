/*
 * Packet listener that sets each incoming message's hasher to the chained request and attaches
 * that request to the message.
 */
package prirono;

public class ContextInitializer implements PacketListener {
	final ChainedRequest target;

	ContextInitializer(ChainedRequest owner) {
		this.target = owner;
	}

	@Override
	public void onPacket(PooledMessage message) {
		message.hasher = this.target;
		message.attach(this.target);
	}
}
