package prirono;

/**
 * An endpoint that serves the requests sent to one node.
 */
public interface ProtocolHandler extends SocketEndpoint
{
	public Node getNode();
}
