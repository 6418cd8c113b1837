package prirono;

import prirono.util.OctoBuffer;

public final class LimitedReceiver extends PeerEntry {
	public LimitedReceiver(final Connection2 owner, final UdpEndpoint channelFactory) {
		super(owner, channelFactory);

		// The limit of 10000 is set at construction. handlePacket returns false for every packet.
		setLimit(10000);
	}

	@Override
	protected boolean handlePacket(final PacketBuffer packet, final OctoBuffer source, final int length, final HostPort2 sender) {
		return false;
	}
}
