package prirono;

import java.io.IOException;

import prirono.util.ByteSource;

/**
 * A listening socket of a ChannelSession. Each connection it accepts is handed to the handler as a
 * new StreamReader2 on the same session.
 */
public final class ReadyStream extends ManagedConnection2 implements Callback2 {
    private final InputConnection input;
    private DataListener handler;

    ReadyStream(ChannelSession session, InputConnection input) {
        super(session, input);
        this.input = input;
    }

    /**
     * Starts accepting; connections go to handler.
     */
    public void setHandler(DataListener handler) {
        this.handler = handler;
        setReadyHandler(handler == null ? null : this);
    }

    public HostPort2 getAddress() {
        return input.getAddress2();
    }

    @Override
    protected int readInterest() {
        return 1;
    }

    @Override
    public void onReady2() {
        while (isOpen() && handler != null) {
            StreamReader2 reader = acceptNext();
            if (reader == null) {
                return;
            }
            handler.onData(null, reader);
        }
    }

    /**
     * The next waiting connection as a reader on this session; null when none waits, or when
     * accepting failed, which shuts the socket down.
     */
    StreamReader2 acceptNext() {
        while (true) {
            Connection accepted;
            try {
                accepted = input.accept();
            } catch (IOException e) {
                Log2.log(e, this + " accept", 15, "{%]8jh");
                shutdown();
                return null;
            }
            if (accepted == null) {
                return null;
            }
            try {
                accepted.setBlocking(false);
                return new StreamReader2(session, accepted, true);
            } catch (IOException e) {
                Log2.log(e, this + " accept", 15, "{%]8jh");
                accepted.close();
            }
        }
    }

    /**
     * Nothing is sent on a listening socket.
     */
    @Override
    public int read(ByteSource data) {
        return 0;
    }

    @Override
    public int read(ByteSource data, int maxBytes) {
        return 0;
    }

    @Override
    public int read(byte[] data, int offset, int length) {
        return 0;
    }

    @Override
    public void flushPending() {
    }

    @Override
    public String toString() {
        return "listening " + input.getAddress2();
    }
}
