/*
 * Binary codec and model for one reliable-stream datagram. write serialises the flag byte, four
 * byte counters, four longs, an optional request and MTU, and the payload. From version 3 it
 * reserves a leading 16-bit hash and may XOR-mask the body with a random byte. read reverses the
 * layout: it compares the leading short with the source's hash, unmasks the body when flag 0x40 is
 * set, and takes everything left as payload. Both sides must use the same client version for the
 * optional fields to line up.
 */
package prirono;

import prirono.util.ArrayUtils;
import prirono.util.ByteSource;
import prirono.util.MathUtils;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;
import prirono.util.PropertyDump;
import prirono.util.TextBuilder;

public final class DataPacket extends TrackedPeer {
	/**
	 * Returns null if the original already carries rst; otherwise returns a new packet with only
	 * rst set and every other field at its default, so rttSample is -1.
	 */
	public static DataPacket copyWithRst(final DataPacket original) {
		DataPacket copy = null;

		if (original.rst) {
			copy = null;
		} else {
			copy = new DataPacket();

			copy.rst = true;
		}

		return copy;
	}

	public static void write(final short clientVersion, final DataPacket packet, final OctoBuffer destination) {
		// The start position is kept so that the total length, mask range and checksum slot can be
		// located afterwards.
		final long packetStartPosition = destination.getEnd();

		byte checksum = 0;

		// Versions 3 and up reserve two bytes at the start for the checksum, which is written once
		// the packet is complete.
		if (clientVersion >= 3) {
			destination.writeShort(0);

			// A mask byte is drawn only for retransmits or request-bearing packets; if the draw is
			// 0, no mask is written.
			if (packet.retransmit || packet.hasRequest) {
				checksum = (byte) MathUtils.randomBelow(256);
			}
		}

		// Flag bits: 1 data, 2 retransmit, 4 syn, 8 fin, 0x10 rst, 0x20 request, 0x40 mask; e.g. a
		// data packet with syn and fin gives 1|4|8 = 0x0D.
		byte flags = packet.hasData ? (byte) 1 : 0;

		if (packet.retransmit) {
			flags = (byte) (flags | 2);
		}

		if (packet.syn) {
			flags = (byte) (flags | 4);
		}

		if (packet.fin) {
			flags = (byte) (flags | 8);
		}

		if (packet.rst) {
			flags = (byte) (flags | 0x10);
		}

		if (packet.hasRequest) {
			flags = (byte) (flags | 0x20);
		}

		// the 0x40 flag marks a payload that is XOR-masked with the following byte
		if (checksum != 0) {
			flags = (byte) (flags | 0x40);
		}

		destination.advance(flags);

		if (checksum != 0) {
			destination.advance(checksum);
		}

		destination.advance(packet.pong);

		destination.advance(packet.rttSample);

		destination.advance(packet.extraCounter);

		destination.advance(packet.ping);

		destination.writeLong(packet.dataSeq);

		destination.writeLong(packet.ack);

		destination.writeLong(packet.maxAcp);

		destination.writeLong(packet.max);

		if (packet.hasRequest) {
			destination.writeLong(packet.request);
		}

		// MTU is written only on syn packets from version 4, which matches the condition in read.
		if ((clientVersion >= 4) && (packet.syn)) {
			destination.writeShort(packet.mtu);
		}

		if (packet.content != null) {
			destination.write(packet.content, packet.offset, packet.length);
		}

		// The length counts from the packet start, so it includes the reserved checksum slot.
		int packetLength = (int) (destination.getEnd() - packetStartPosition);

		// Header overhead is at most 2 checksum + 1 flags + 1 mask + 4 bytes + 32 for longs + 8
		// request + 2 MTU = 50, so anything longer trips the assertion.
		if (packetLength > (packet.length + 50)) {
			Assert.checkWithMessage(false, "{%]OfD" + packetLength + "{%]m0t" + packet.length);
		}

		if (checksum != 0) {
			// Masking starts 4 bytes in, after the checksum slot, flag byte and mask byte, and
			// covers the rest; a mask is only ever drawn for version 3 and up, so the slot always
			// exists here.
			destination.xorAt(packetStartPosition + 4, packetLength - 4, checksum);
		}

		if (clientVersion >= 3) {
			// The hash covers everything after the 2-byte slot, hence the start + 2 and the length
			// minus 2.
			packetLength -= 2;

			final int checksumOfPacket = destination.hashAt(packetStartPosition + 2, packetLength);

			destination.writeShortAt(packetStartPosition, checksumOfPacket);
		}
	}

	public static DataPacket read(final short clientVersion, final ByteSource source, final HostPort2 source2, final HostPort2 destination) throws ParseException2 {
		final DataPacket packet = new DataPacket();

		packet.first = source2;

		packet.second = destination;

		if (clientVersion >= 3) {
			final short this_packet_checksum = source.readShort2();

			// The short read first is compared with the source's own hash; a mismatch aborts
			// parsing with a ParseException2.
			final short packets_checksum = (short) source.hashCode();

			if (this_packet_checksum != packets_checksum) {
				throw new ParseException2("Packet had checksum " + this_packet_checksum + " but claims it has checksum " + packets_checksum);
			}
		}

		final byte flags = source.readByte();

		if ((flags & 1) != 0) {
			packet.hasData = true;
		}

		if ((flags & 2) != 0) {
			packet.retransmit = true;
		}

		if ((flags & 4) != 0) {
			packet.syn = true;
		}

		if ((flags & 8) != 0) {
			packet.fin = true;
		}

		if ((flags & 0x10) != 0) {
			packet.rst = true;
		}

		if ((flags & 0x20) != 0) {
			packet.hasRequest = true;
		}

		ByteSource payload_source = source;

		// The mask byte is read, the remaining bytes are taken and XORed, and later fields are
		// read from a new buffer over them.
		if ((flags & 0x40) != 0) {
			final byte removedValue = source.readByte();

			byte[] unXORed_bytes = source.toBytes();

			ArrayUtils.xorBytes(unXORed_bytes, removedValue);

			payload_source = new OctoBuffer(unXORed_bytes);
		}

		packet.pong = payload_source.readByte();

		packet.rttSample = payload_source.readByte();

		packet.extraCounter = payload_source.readByte();

		packet.ping = payload_source.readByte();

		packet.dataSeq = payload_source.readLong2();

		packet.ack = payload_source.readLong2();

		packet.maxAcp = payload_source.readLong2();

		packet.max = payload_source.readLong2();

		if (packet.hasRequest) {
			packet.request = payload_source.readLong2();
		}

		if ((clientVersion >= 4) && (packet.syn)) {
			packet.mtu = payload_source.readShort2();
		}

		// Everything left after the header is payload, so offset is 0 and length equals the
		// remaining count.
		packet.length = payload_source.remaining();

		packet.offset = 0;

		packet.content = payload_source.toBytes();

		return packet;
	}

	boolean hasData;

	boolean retransmit;

	boolean syn;

	boolean fin;

	boolean rst;

	boolean hasRequest;

	long dataSeq;

	public long ack;

	long max;

	long maxAcp;

	byte ping;

	byte pong;

	byte extraCounter;

	/**
	 * -1 means no sample; otherwise the unsigned value is in 50 ms units, e.g. 4 is shown as
	 * 200ms.
	 */
	byte rttSample = -1;

	/**
	 * 0 means no MTU was carried; describe omits it.
	 */
	short mtu;

	long request;

	/**
	 * offset and length select the payload slice inside content.
	 */
	int offset;

	int length;

	byte[] content;

	@Override
	public String describe(final boolean showContent) {
		final TextBuilder text = new TextBuilder();

		if ((this.first != null) && (this.second != null)) {
			text.append(this.first + "->" + this.second);

			text.append(" ");
		}

		if (this.hasData) {
			if (this.retransmit) {
				text.append("snd_retrans_data:" + this.dataSeq + " ");
			} else {
				text.append("snd_new_data:" + this.dataSeq + " ");
			}
		} else {
			text.append("snd_no_data:" + this.dataSeq + " ");
		}

		text.append("snd_pong:" + MathUtils.unsigned(this.pong) + " ");

		if (this.rttSample != -1) {
			text.append("snd_rtt_sample:" + (MathUtils.unsigned(this.rttSample) * 50) + "ms ");
		}

		if (this.syn) {
			text.append("snd_syn ");
		}

		if (this.fin) {
			text.append("snd_fin ");
		}

		if (this.rst) {
			text.append("snd_rst ");
		}

		text.append("rcv_extra_counter:" + MathUtils.unsigned(this.extraCounter) + " ");

		if (this.hasRequest) {
			text.append("rcv_request:" + this.request + " ");
		}

		text.append("rcv_ping:" + MathUtils.unsigned(this.ping) + " ");

		text.append("rcv_ack:" + this.ack + " ");

		text.append("rcv_max:" + this.max + " ");

		text.append("rcv_max_acp:" + this.maxAcp + " ");

		if (this.mtu != 0) {
			text.append("max_mtu:" + this.mtu);
		}

		if (showContent) {
			text.append(" content:" + PropertyDump.write(this.content, this.offset, this.length));
		} else {
			text.append(" payloadsize:" + this.length);
		}

		return "" + text;
	}

	@Override
	public boolean isValid() {
		return this.syn;
	}
}
