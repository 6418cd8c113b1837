/*
 * Callback contract that receives PooledMessage packets.
 */
package prirono;

public abstract interface PacketListener {
	public abstract void onPacket(PooledMessage packet);
}
