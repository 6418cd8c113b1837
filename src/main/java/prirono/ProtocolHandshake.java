package prirono;

import prirono.util.ByteSource;
import prirono.util.BufferException2;

/**
 * Reads and checks one reply header, recording its sequence and whether the reply is finished or a
 * retry.
 */
public final class ProtocolHandshake extends AbstractTimedTask {
    private long expectedValue;
    private boolean finished;
    private boolean isRetry;
    private ByteChannel request;
    private long sequence;
    private ProtocolHandshake next;
    final FrameHeader owner;

    public boolean isRetrying() {
        return this.isRetry;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public long getSequence() {
        return this.sequence;
    }

    /**
     * The reply's data length, as its header gave it in the sequence field.
     */
    public long getLength() {
        return this.sequence;
    }

    /**
     * A final header (status 0): the stream ends here.
     */
    public boolean isFinal() {
        return this.finished;
    }

    /**
     * A retry header (status 2): the reply carries no data.
     */
    public boolean isEmpty() {
        return this.isRetry;
    }

    public String getStatusText() {
        return getMessage();
    }

    /**
     * The header was read and accepted (40001).
     */
    public boolean isOk() {
        return isConnected();
    }

    public String describe() {
        return getMessage();
    }

    /**
     * The header of the loop's following request, once it was sent; null until then.
     */
    public ProtocolHandshake next() {
        return this.next;
    }

    /**
     * A final header (status 0): the fetch lets its body go and stops its sender.
     */
    public boolean canSend() {
        return this.finished;
    }

    /**
     * A retry header (status 2): the body is complete with no data after the header.
     */
    public boolean isComplete() {
        return this.isRetry;
    }

    /**
     * The length the header gives for the data after it (its sequence field).
     */
    public long getResult() {
        return this.sequence;
    }

    public ProtocolHandshake(FrameHeader owner, ByteChannel sock, long seqFilter) {
        super(sock.getConfig());
        this.owner = owner;
        this.expectedValue = seqFilter;
        this.request = sock;
    }

    /**
     * Fields are read in order: mode byte, level int, sequence int, status byte. Any mismatch or
     * short buffer is logged and yields false.
     */
    private boolean validateHeader(ByteSource buf) {
        boolean valid = false;
        try {
            int refValue = buf.readUnsignedByte();
            if (refValue != FrameHeader.getMode(this.owner)) {
                Log2.log((Object) ("{%]WqI" + refValue + "{%]Vn5" + FrameHeader.getMode(this.owner)), 10, "{%]kIw");
                return false;
            }
        } catch (BufferException2 ex) {
            Log2.log(ex, "{%]y2k", 10, "{%]kIw");
            return false;
        }

        try {
            int muxId = buf.readInt2();
            if (muxId != FrameHeader.getLevel(this.owner)) {

                Log2.log((Object) ("{%]wMw" + muxId + "{%]Rmz" + FrameHeader.getLevel(this.owner)), 10, "{%]kIw");
                return false;
            }
        } catch (BufferException2 ex) {
            Log2.log((Object) "{%]upU", 10, "{%]kIw");
            return false;
        }

        try {
            // The sequence is stored before the check, so getSequence also reports a rejected
            // value.
            this.sequence = buf.readInt2();
            // a negative expected value accepts any sequence
            if (this.expectedValue > -1L && this.sequence != this.expectedValue) {
                Log2.log((Object) ("{%]LEL" + this.sequence + "{%]pNZ" + this.expectedValue), 10, "{%]kIw");
                return false;
            }
        } catch (BufferException2 ex) {
            Log2.log((Object) "{%]0WB", 10, "{%]kIw");
            return false;
        }

        try {
            // Status 0 means finished, 2 means retry and 1 is a plain accept. Any other value is
            // rejected with both flags false.
            int status = buf.readUnsignedByte();
            this.finished = (status == 0);
            this.isRetry = (status == 2);

            if (this.finished || this.isRetry || status == 1) {
                valid = true;
            } else {
                Log2.log((Object) ("{%]aqV" + status + "{%]Bvu"), 10, "{%]kIw");
            }
        } catch (BufferException2 ex) {
            Log2.log((Object) "{%]mr9", 10, "{%]kIw");
        }
        return valid;
    }

    @Override
    protected void onStart() {
        if (FrameHeader.getMode(this.owner) == 1) {
            this.sequence = this.expectedValue;
            if (this.sequence == 0L) {
                this.isRetry = true;
            }
            applyStatus(40001);
        } else {
            FlowController source = new FlowController(this.request, 10);
            attach(source);
            source.enqueue(new OutcomeTask(this, source));
            source.start();
        }
    }

    static boolean checkAgainst(ProtocolHandshake y, int u) {
        return y.applyStatus(u);
    }

    static void setNext(ProtocolHandshake y, ProtocolHandshake next) {
        y.next = next;
    }

    static boolean validateFrom(ProtocolHandshake y, ByteSource buf) {
        return y.validateHeader(buf);
    }
}
