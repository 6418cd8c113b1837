/*
 * Timestamped control packet identified by an integer type and an optional name. The constructor
 * samples the time source once. writeTo emits a short 6 and an int placeholder, then the type,
 * resolved time and name, and finally patches the placeholder. toString and getHeaderFlags both
 * branch on the type.
 */
package prirono;

import prirono.util.ByteBuffer2;

public final class PacketHeader2 implements Packet {
	public final String name;

	@Override
	public String toString() {
		switch (type) {
			case 0:
				return "{%]ptG" + name + "{%]ZAR";

			case 1:
				return "{%]p8f" + name + "{%]ZAR";

			case 2:
				return "{%]GQm" + name + "{%]ZAR";

			case 3:
				return "{%]FWg";

			case 4:
				return "{%]hAk";

			case 5:
				return "{%]jqB";

			case 6:
				return "{%]CPT";

			case 7:
				return "{%]jUd" + name + "{%]ZAR";

			case 8:
				return "{%]iRA" + name + "{%]ZAR";

			case 9:
				return "{%]ASY";

			case 10:
				return "{%]loU" + name + "{%]ZAR";
		}

		return "{%]F0G" + type + "{%]ZAR";
	}

	private final long fixedTime;

	private final boolean useFixedTime;

	private final int type;

	public PacketHeader2(final TimeSource time, final int type, final String name) {
		this.fixedTime = time.currentTime2();

		this.useFixedTime = time.isAdvancing();

		this.type = type;

		this.name = name;
	}

	public PacketHeader2(final TimeSource time, final int type) {
		this(time, type, "");
	}

	public int getType() {
		return this.type;
	}

	@Override
	public int getHeaderFlags() {
		// Type 0 maps to 15 and type 6 to 5; every other type, including 10, keeps 10.
		int headerFlags = 10;

		if (this.type == 0) {
			headerFlags = 15;
		} else if (this.type == 6) {
			headerFlags = 5;
		} else if (this.type == 10) {
			// untilvidere ingen flag.
		}

		return headerFlags;
	}

	public long getTime() {
		return resolveTime(0);
	}

	@Override
	public short getPriority() {
		return 6;
	}

	@Override
	public int writeTo(final ByteBuffer2 headerPart, final long now) {
		// The write counts are summed into positions; the int written as 0 sits at size() - 4 and
		// is overwritten with endPosition after the body is written.
		final int startPosition = headerPart.writeShort(6) + headerPart.writeInt(0);

		final int spos = headerPart.size() - 4;

		final int endPosition = startPosition + headerPart.writeInt(this.type) + headerPart.writeLong(resolveTime(now)) + headerPart.writeString(this.name);

		headerPart.writeIntAt(spos, endPosition);

		return endPosition;
	}

	public long resolveTime(final long time) {
		// An advancing source returns the sampled time unchanged; otherwise the offset is added,
		// e.g. fixedTime 1000 and resolveTime(250) give 1250. getTime passes 0, so it returns
		// fixedTime in both cases.
		if (this.useFixedTime) {
			return this.fixedTime;
		}

		return this.fixedTime + time;
	}
}
