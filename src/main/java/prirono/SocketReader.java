package prirono;

import java.io.IOException;

/**
 * The receiving side of a datagram connection: receive blocks until one datagram has arrived.
 * Shutting it down closes the socket, which ends a blocked receive.
 */
public interface SocketReader extends Finishable {
    void receive(PacketBuffer packet) throws IOException;
}
