package prirono;

import prirono.util.OctoBuffer;

/**
 * Runs when the handshake of a SecureSession has succeeded: the connection becomes an
 * SslStreamChannel, the bytes given to connect are sent over it, and it is the session's result.
 */
public class ReconnectTask2 implements Runnable {
    final SecureSession owner;

    ReconnectTask2(SecureSession owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SslStreamChannel channel = new SslStreamChannel(owner.context, SecureSession.getConnection(owner),
                SecureSession.getSslWrapper(owner));
        OctoBuffer data = SecureSession.getBufferSource(owner);
        if (data != null) {
            while (!data.isEmpty() && channel.write(data) > 0);
            // What could not be written at once is sent by a StreamSession2, which hands the
            // channel over when it is done.
            if (!data.isEmpty() && channel.isRunning()) {
                StreamSession2 sender = new StreamSession2(channel, data);
                sender.start();
                sender.enqueue(new ResultHandler2(owner, sender, channel));
                return;
            }
        }
        owner.handleResult(channel);
    }

    @Override
    public String toString() {
        return "TLS ready " + owner;
    }
}
