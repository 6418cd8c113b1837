package prirono;

import prirono.util.ByteBuffer2;

/**
 * Tells the log server who sends a batch: program type, version and client id, the start time and
 * the own address as the server last saw it. It goes first in every batch, numbered by setNr; nr 0
 * marks the hello message.
 */
public final class ClientInfo {
	public final String version;
	public final String type;
	public final String id;
	private final long startTime;
	private long nr;
	private HostPort2 address;

	public ClientInfo(long startTime, String version, String type, String id) {
		this.startTime = startTime;
		this.version = version;
		this.type = type;
		this.id = id;
	}

	public void setNr(long nr) {
		this.nr = nr;
	}

	public void setAddress(HostPort2 address) {
		this.address = address;
	}

	/**
	 * Written as tag 5, an int length slot, nr, start time and the three texts; the address
	 * follows, masked, once it is known. The start time is wall-clock already, so the offset is
	 * not applied.
	 */
	public int writeTo(ByteBuffer2 buf, long timeOffset) {
		int size = buf.writeShort(5) + buf.writeInt(0);
		int spos = buf.size() - 4;
		size += buf.writeLong(this.nr) + buf.writeLong(this.startTime) + buf.writeString(this.type)
				+ buf.writeString(this.version) + buf.writeString(this.id);
		if (this.address != null)
			size += buf.writeBuffer(this.address);
		buf.writeIntAt(spos, size);
		return size;
	}
}
