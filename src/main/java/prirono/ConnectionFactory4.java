package prirono;

/**
 * Opens the UDP channel to a peer, given by its address or its endpoint.
 */
public interface ConnectionFactory4 {
	PeerEntry connectToSocket(ConnectionContext context, IpAddress ip);

	PeerEntry connectToAddress(ConnectionContext context, UdpEndpoint endpoint);
}
