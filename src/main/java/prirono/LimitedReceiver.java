package prirono;

import prirono.util.OctoBuffer;

public final class LimitedReceiver extends PeerEntry {
	public LimitedReceiver(final Connection2 owner, final UdpEndpoint channelFactory) {
		super(owner, channelFactory);

		// The running state 10000 is set at construction. handleFi returns false for every packet.
		swapState(10000);
	}

	@Override
	protected boolean handleFi(final PacketBuffer packet, final OctoBuffer source, final int length, final HostPort2 sender) {
		return false;
	}
}
