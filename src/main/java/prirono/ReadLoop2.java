package prirono;

import java.io.IOException;

import prirono.util.OctoBuffer;

/**
 * The peer entry of an open datagram connection. Its thread receives the datagrams one by one and
 * hands each to the entry's listeners; what is forwarded to the entry is written to the socket.
 * When the loop ends, the worker (the connection's shutdown) runs.
 */
final class ReadLoop2 extends PeerEntry implements ThrowingAction {
    private final ConnectionHandle socket;
    private Runnable worker;
    OctoThread2 thread;

    ReadLoop2(Connection2 executor, UdpEndpoint endpoint, ConnectionHandle socket) {
        super(executor, endpoint);
        this.socket = socket;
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
        try {
            while (isRunning()) {
                // A new array each time: the message keeps it while its listeners run.
                PacketBuffer packet = new PacketBuffer(new byte[65536]);
                ((SocketReader) socket).receive(packet);
                deliver(new PooledMessage(), connection.currentTime(), packet.getData(), packet.getLength(), packet.getAddress());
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
     * Writes the buffer's content, headers included, as one datagram to sender.
     */
    @Override
    protected boolean handleFi(PacketBuffer packet, OctoBuffer buffer, int length, HostPort2 sender) {
        int size = buffer.remainingBytes();
        PacketBuffer out = new PacketBuffer(buffer.peek(0, size));
        out.setLength(size);
        out.setAddress(sender);
        try {
            socket.write(out);
            return true;
        } catch (IOException e) {
            Log2.logException(e, this + " send to " + sender, 10, "{%]VUP");
            return false;
        }
    }
}
