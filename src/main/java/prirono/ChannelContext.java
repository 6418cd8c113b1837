/*
 * Accessor interface for a context's stream connection, packet listener and link node.
 */
package prirono;

public interface ChannelContext
{
    public Connection2 getStream();
    
    public PacketListener getFlow();

    public Node getLink();
}
