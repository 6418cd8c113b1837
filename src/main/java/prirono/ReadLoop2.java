package prirono;

import java.io.IOException;

import prirono.util.OctoBuffer;

/**
 * The peer entry of an open datagram connection. Its thread receives the datagrams one by one;
 * when the loop ends, the worker (the connection's shutdown) runs.
 */
final class ReadLoop2 extends PeerEntry implements ThrowingAction {
    private final ConnectionHandle connection;
    private Runnable worker;
    OctoThread2 thread;

    ReadLoop2(Connection2 executor, UdpEndpoint endpoint, ConnectionHandle connection) {
        super(executor, endpoint);
        this.connection = connection;
        swapState(10000);
    }

    void setWorker(Runnable worker) {
        this.worker = worker;
    }

    void fail(int code) {
        applyStatus(code);
    }

    @Override
    public void run() throws Throwable {
        PacketBuffer packet = new PacketBuffer(new byte[65536]);
        try {
            while (isRunning()) {
                ((SocketReader) connection).receive(packet);
                accept(packet, null, packet.getLength(), packet.getAddress());
            }
        } catch (IOException e) {
            // A receive that fails while running is a socket error (40102); after a shutdown it
            // only ends the loop.
            if (isRunning()) {
                Log2.logException(e, this + " receive", 10, "{%]VUP");
                fail(40102);
            }
        } finally {
            worker.run();
        }
    }

    /**
     * The entry itself takes no packets; they are for the frames registered on the endpoint.
     */
    @Override
    protected boolean handleFi(PacketBuffer packet, OctoBuffer buffer, int length, HostPort2 sender) {
        return false;
    }
}
