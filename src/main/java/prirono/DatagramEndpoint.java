package prirono;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * A UDP socket bound to the given local address. It registers with the factory's registry, so
 * closing the factory closes it.
 */
final class DatagramEndpoint implements ConnectionHandle, SocketReader {
    private final ListenerRegistry2 registry;
    private final DatagramSocket socket;

    DatagramEndpoint(ListenerRegistry2 registry, HostPort2 address, boolean highSpeed) throws SocketException {
        this.registry = registry;
        this.socket = new DatagramSocket(new InetSocketAddress(address.getInetAddress(), address.getPort()));
        registry.addListener(this);
    }

    @Override
    public void close() {
        socket.close();
        registry.removeListener(this);
    }

    @Override
    public void shutdown() {
        close();
    }

    @Override
    public void write(PacketBuffer buffer) throws IOException {
        HostPort2 to = buffer.getAddress();
        socket.send(new DatagramPacket(buffer.getData(), buffer.getLength(), to.getInetAddress(), to.getPort()));
    }

    @Override
    public void writeWithFlags(PacketBuffer buffer, int flags) throws IOException {
        write(buffer);
    }

    /**
     * true sets the receive buffer size, false the send buffer size; 0 or less keeps the system's.
     */
    @Override
    public void setState(boolean receive, int size) {
        if (size <= 0) {
            return;
        }
        try {
            if (receive) {
                socket.setReceiveBufferSize(size);
            } else {
                socket.setSendBufferSize(size);
            }
        } catch (SocketException e) {
            Log2.logException(e, this + " buffer size " + size, 10, "{%]VUP");
        }
    }

    @Override
    public HostPort2 getSource() {
        return new HostPort2(socket.getLocalAddress(), socket.getLocalPort());
    }

    @Override
    public void receive(PacketBuffer packet) throws IOException {
        DatagramPacket datagram = new DatagramPacket(packet.getData(), packet.getData().length);
        socket.receive(datagram);
        packet.setLength(datagram.getLength());
        packet.setAddress(new HostPort2(datagram.getAddress(), datagram.getPort()));
    }

    @Override
    public void flush() {
    }

    @Override
    public int getCode() {
        return socket.isClosed() ? 40004 : 10000;
    }

    @Override
    public String getMessage() {
        return StatusCodes.describeCode(getCode());
    }

    /** As in BaseHandler: ready once finished, closed-flag while running. */
    @Override
    public boolean isReady() {
        return socket.isClosed();
    }

    @Override
    public boolean isClosed() {
        return !socket.isClosed();
    }

    @Override
    public String toString() {
        return "udp " + socket.getLocalSocketAddress();
    }
}
