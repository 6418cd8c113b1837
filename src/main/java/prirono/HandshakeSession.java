/*
 * Opens a transport to the target, writes an 8-byte greeting, then reads a 24-byte reply and
 * checks its magic and nonce before passing timings to recordTimes. The constructor starts
 * connectionTask, and onReady installs a completion on it. setupHandshake, reached through
 * startHandshake, fills the buffer and adds the write listener; stop drains the buffer and
 * switches to reading; onReady2 collects the reply. One headerBuffer serves both directions, so it
 * must be empty after the write before it takes the reply.
 */
package prirono;

import prirono.util.BufferException2;
import prirono.util.ByteSource;
import prirono.util.ByteUtils;
import prirono.util.OctoBuffer;

/**
 * Peer check over a fixed exchange. We send 8 bytes of magic and nonce, and read back exactly 24
 * bytes: magic, answered nonce and two longs for recordTimes.
 */
public final class HandshakeSession extends CacheableRequest implements Callback2, Stoppable {

    private Session3 socket;
    private long startTime3;
    private final TransferSession connectionTask;
    /**
     * Never zero, because the constructor redraws until it gets a nonzero random int.
     */
    private final int nonce;
    private final OctoBuffer headerBuffer;
    private long startedAt;

    @Override
    public void onReady2() {
        // The buffer is empty only on the first callback of the reply, so startedAt marks when the
        // reply began arriving, not when later partial reads came in.
        if (this.headerBuffer.isEmpty()) {
            this.startedAt = getRemainingTime();
        }
        try {
            // Asks only for the bytes still missing out of 24: after a 10-byte read, the next call
            // requests 14. A short read simply waits for the next callback.
            int bytesRead = this.socket.read(this.headerBuffer, 24 - this.headerBuffer.size());
            // -1 means the peer closed before the full reply arrived, which fails with 40103.
            if (bytesRead == -1) {
                applyStatus(40103);
            } else if (this.headerBuffer.size() == 24) {
                // The read listener is removed before parsing, so no further read callbacks reach
                // this session.
                this.socket.removeReadListener((Callback2) this);
                int magic = this.headerBuffer.readInt2();
                if (magic != -1056149483) {
                    Log2.log((Object) (this.key + "{%]GSb" + magic), 12, "{%]GZg");
                    applyStatus(40104);
                    return;
                }
                int responseNonce = this.headerBuffer.readInt2();
                // the peer answers with our nonce xored with the handshake magic
                if (responseNonce != (this.nonce ^ 0xc70c10c)) {
                    Log2.log((Object) (this.key + "{%]L/d" + this.nonce + "{%]qxX" + responseNonce), 12, "{%]GZg");
                    applyStatus(40104);
                    return;
                }
                recordTimes(this.startTime3, this.headerBuffer.readLong2(), this.headerBuffer.readLong2(), this.startedAt);
            }
        } catch (BufferException2 e) {
            applyStatus(40040);
        }
    }

    @Override
    protected final void onReady() {
        this.connectionTask.setCompletion(new ReconnectTask5Stub(this));
    }

    private void setupHandshake() {
        this.socket = this.connectionTask.getResultNow();
        submit(this.socket);
        this.headerBuffer.writeInt(208716044);
        this.headerBuffer.writeInt(this.nonce);
        this.socket.setOption(2, Boolean.TRUE);
        this.socket.addWriteListener((Stoppable) this);
    }

    @Override
    public void stop() {
        // Updated on every write, so recordTimes gets the time of the last write.
        this.startTime3 = getRemainingTime();
        // Writes as much as the socket takes; the rest stays in the buffer for the next write
        // callback.
        this.socket.write((ByteSource) this.headerBuffer);
        // Only after the whole greeting is sent does the session switch from write to read
        // listening, reusing the now empty buffer for the reply.
        if (this.headerBuffer.isEmpty()) {
            this.socket.removeWriteListener((Stoppable) this);
            this.socket.addReadListener((Callback2) this);
        }
    }

    static boolean finishSession(HandshakeSession session, int code) {
        return session.applyStatus(code);
    }

    HandshakeSession(ReconnectTask parent, ResolvableNode target, ConnectOptions config) {
        super(parent, target, config);
        // Sized for the 24-byte reply; the 8-byte greeting fits as well.
        this.headerBuffer = new OctoBuffer(24);
        this.startedAt = 0;
        // The transport connects at construction and is submitted as a child of this session.
        this.connectionTask = target.connect(this.scheduler.getTransport(), config);
        submit(this.connectionTask);
        int value;
        do {
            value = ByteUtils.random.nextInt();
        } while (value == 0);
        this.nonce = value;
    }

    static void startHandshake(HandshakeSession session) {
        session.setupHandshake();
    }

    static TransferSession getTransport(HandshakeSession session) {
        return session.connectionTask;
    }
}
