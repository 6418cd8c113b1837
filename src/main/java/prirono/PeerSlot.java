/*
 * Per-peer connection state for one address: the task, the connected flag, the attempt count and
 * the chosen route. createAll builds one slot per address, index for index.
 */
package prirono;

public final class PeerSlot {

	@Override
	public String toString() {
		return address+" with "+route;
	}
	
	static PeerSlot[] createAll(ConnectionLabel[] addrs) {
		PeerSlot[] slots = new PeerSlot[addrs.length];
		initAll(addrs, slots);
		return slots;
	}

	PeerSlot(ConnectionLabel address) {
		this.address = address;
	}
	static void initAll(ConnectionLabel[] addrs, PeerSlot[] slots) {
		for(int i = 0; i<addrs.length; i++) slots[i] = new PeerSlot(addrs[i]);
	}

	ConnectionTask2 peer;
	boolean connected;
	int attempts = 0;
	ConnectOptions route;
	
	final ConnectionLabel address;
	
}
