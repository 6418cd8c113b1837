/*
 * Connection view over an SslStreamChannel that keeps its interest bits and listener subscriptions
 * in step with the SSL engine and the input state. updateFlags works out bit 8 from the output
 * state and bit 4 from the input state, then adds or removes listeners on the owner's channel.
 * applySubscriptions pauses or resumes the owner's sender. onFlagsChanged runs both steps and then
 * schedules closeTask on the connection.
 */
package prirono;

public final class RequestChannel extends ConnectionBase {
    boolean readSubscribed;
    boolean writeSubscribed;
    final SslStreamChannel owner;
    private final Runnable closeTask = new FlushTask4(this);
    private final Stoppable readListener = new CloseTask(this);
    private final Callback2 writeListener = new SessionReadyTask(this);

    static SslStreamChannel getOwner(RequestChannel channel) {
        return channel.owner;
    }

    void updateFlags() {
        int writeFlag;
        if (owner.engine.pendingOutputSize() == 0 || SslStreamChannel.isReady(owner)) {
            writeFlag = 1;
        } else {
            writeFlag = 0;
        }
        if (writeFlag != 0) {
            setInterest(getInterest() | 8);
        } else {
            setInterest(getInterest() & ~8);
        }
        int readFlag;
        // Bit 4 is cleared only when all four conditions hold: empty input buffer, engine not at
        // EOF, no unwrapped input, and input not closed. Any pending input sets it.
        if (SslStreamChannel.getInBuffer(owner).isEmpty() && !owner.engine.isEof() && !owner.engine.hasUnwrappedInput() && !SslStreamChannel.isInputClosed(owner)) {
            readFlag = 0;
        } else {
            readFlag = 1;
        }
        if (readFlag != 0) {
            setInterest(getInterest() | 4);
        } else {
            // -5 equals ~4, so only bit 4 is cleared.
            setInterest(getInterest() & -5);
        }
        boolean writing = isWriting();
        // The flag flips only when it differs from the wanted state, so each add is matched by a
        // later remove and no listener is added twice.
        if (readSubscribed != (writing || writeFlag == 0)) {
            readSubscribed = !readSubscribed;
            if (readSubscribed) {
                SslStreamChannel.getChannel(owner).addListener(readListener);
            } else {
                SslStreamChannel.getChannel(owner).removeListener(readListener);
            }
        }
        boolean reading = isReading();
        // The wanted state here is reading on and no input available, that is, bit 4 clear.
        if (writeSubscribed != (reading && readFlag == 0)) {
            writeSubscribed = !writeSubscribed;
            if (writeSubscribed) {
                SslStreamChannel.getChannel(owner).addReadListener(writeListener);
            } else {
                SslStreamChannel.getChannel(owner).removeReadListener(writeListener);
            }
        }
        // Must run after the flags above are updated, because it reads writeSubscribed.
        applySubscriptions();
    }

    @Override
    protected void onFlagsChanged(int state) {
        updateFlags();
        getConfig().runLater(closeTask);
    }

    void applySubscriptions() {
        // While reading, the sender runs only when input is available (writeSubscribed false); in
        // every other case it is paused.
        if (isReading() && !writeSubscribed) {
            SslStreamChannel.getSender(owner).resume();
        } else {
            SslStreamChannel.getSender(owner).pause();
        }
    }

    public RequestChannel(SslStreamChannel channel) {
        super(null);
        owner = channel;
    }

    @Override
    public Connection2 getConfig() {
        return SslStreamChannel.getSession(owner).connection;
    }

    /** Whether the channel under the owning SslStreamChannel is secure. */
    boolean isSecure() {
        return owner.isSecure();
    }

    static void refresh(RequestChannel channel) {
        channel.applySubscriptions();
    }
}
