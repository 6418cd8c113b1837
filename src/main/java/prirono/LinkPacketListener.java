/*
 * Forwards each packet to its LinkConnection owner, synchronized on this listener so one packet is
 * passed on at a time.
 */
package prirono;

public final class LinkPacketListener extends Tracker implements PacketListener {
	@Override
	public synchronized void onPacket(PooledMessage packet) {
		this.owner.onPacket(packet);
	}
	@Override
	public String toString() {
		String text = new StringBuilder().append("{%]C7H").append(hashCode()).toString();
		return text;
	}
	final LinkConnection owner;
	public LinkPacketListener(LinkConnection owner) {
		this.owner = owner;
	}
}
