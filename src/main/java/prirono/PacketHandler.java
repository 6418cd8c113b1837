package prirono;

public interface PacketHandler {
    /**
     * Gets the scheduler together with its BufferNode connections.
     */
    boolean assignChunks(AbstractScheduler p0, 
        BufferNode[] connections, 
        boolean acceptEmpty);
}
