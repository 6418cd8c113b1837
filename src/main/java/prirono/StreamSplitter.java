package prirono;

import java.util.Objects;
import prirono.collection.util.HashArrayMap;
import prirono.util.ByteSlice;
import prirono.util.DurationFormatter;
import prirono.util.Hashes;
import prirono.util.MathUtils;
import prirono.util.OctoBuffer;
import prirono.util.TextAppender;

/**
 * Drives the splits of one MultiSourceStream. Each route slot gets its own connection task, which
 * is registered as idle under the slot's address.
 */
public final class StreamSplitter extends ConnectionPool {
    byte[] payload;
    final MultiSourceStream owner;
    final HashArrayMap pendingRequests = new HashArrayMap();
    private int idCounter;
    private int nextSplitId = 1;
    /** Set by a remote owner before it starts this splitter. */
    boolean remoteMode;

    StreamSplitter(MultiSourceStream p) {
        super(p.executor, 4011, 4, "{%]9hh");
        this.owner = p;

        for (PeerSlot splitTimeout : p.routes) {
            splitTimeout.peer = new ConnectionTask2(Objects.requireNonNull(splitTimeout), this);
            // Without a priority setting, the task keeps its default priority.
            Integer answer = (Integer) splitTimeout.address.descriptor.getSetting(Setting.priority);
            if (answer != null) {
                splitTimeout.peer.priority = answer;
            }

            idle.put(splitTimeout.address, splitTimeout.peer);
        }

    }

    void sendPayload(int offset, byte[] data, int offsetZ, int length) {
        resubmit(new DataBlock(this, offset, data, offsetZ, length));
    }

    @Override
    protected QueuedItem createPending() {
        if (owner.upstream != null) {
            ByteSlice chunk = owner.upstream.takeBytes(4000, 6000);
            if (chunk != null) {
                return new DataBlock(this, owner.writeOffset++, chunk.data, chunk.offset, chunk.length);
            }
        }
        return new DataBlock(this);
    }

    @Override
    protected void onInit() {
        // Seeds the id sequence with a random multiple of 4. Seeds of 2^29 or more wrap to
        // negative ints after the shift.
        idCounter = MathUtils.randomBelow(1 << 30) << 2;
        // Starting requires exactly one segment, and receiving begins on it.
        Assert.check(this.owner.segments.length == 1);
        new StreamReceiveTask(this.owner.segments[0]).start();
    }

    @Override
    protected void drain() {
        while (this.owner.hasEnough(0)) {
            if (!this.owner.pumpChunk(false, true)) {
                break;
            }
        }
    }

    /**
     * Failures of the nonce fetch are reported to an ErrorListener bound to this slot.
     */
    DataListener newNonceFetch(byte[] data, PeerSlot splitTimeout) {
        ErrorListener doublecheck = new ErrorListener(this, splitTimeout);
        ChunkedWriter hdrFromNrBlocks = new ChunkedWriter(data, "split3-nonce", doublecheck);
        hdrFromNrBlocks.offset = 4;
        hdrFromNrBlocks.data = MultiSourceStream.terminatorBytesB;
        return hdrFromNrBlocks;
    }

    void addSplit(PeerSlot slot, int attemptId, OctoBuffer buf, Session3 b) {
        MuxSession newSplit = new MuxSession(this.owner, slot, attemptId, buf, b);

        Log2.log((Object) ("{%]lJg" + newSplit), 15, "{%]9hh");

        // the newest split goes to the front of the segment list
        MuxSession[] splits = new MuxSession[this.owner.segments.length + 1];
        splits[0] = newSplit;
        System.arraycopy(this.owner.segments, 0, splits, 1, this.owner.segments.length);
        this.owner.segments = splits;
        // The split is started before its receive task.
        newSplit.start();
        new StreamReceiveTask(newSplit).start();
    }

    void scheduleSplit(PeerSlot splitTimeout) {
        int id = splitTimeout.address.index;

        long selected = scheduler.currentTime();
        // 120000 ms is two minutes. Only splits last pinged before this cutoff can be reused.
        long minTime = selected - 120000L;

        // reuse an idle split on this slot that has not been pinged for two minutes
        for (int index = 0; index < owner.segments.length; index++) {
            MuxSession e = owner.segments[index];
            if (e.endpoint == splitTimeout && e.listener == null && e.pingSent < minTime) {
                new StreamReceiveTask(e).start();
                return;
            }
        }

        // A local owner requests the split right away. Otherwise closed splits are told about the
        // attempt, and a check runs again after 5000 ms.
        if (this.owner.isLocal()) {
            this.requestSplit(splitTimeout.attempts, id);
        } else {
            // The attempt count is captured before updating, so the scheduled check compares
            // against the value at scheduling time.
            int attempt = splitTimeout.attempts;
            updateSplits(splitTimeout.attempts, id);
            scheduler.postDelayed(5000L, new ScheduledCheck(this, splitTimeout, attempt));
        }
    }

    /**
     * Ids outside the route table are ignored. When the owner is not local, this only raises the
     * slot's attempt count and re-enables its peer, and only for a newer attempt.
     */
    void requestSplit(int attempt, int id) {
        if (id < 0 || id >= owner.routes.length) {
            return;
        }
        PeerSlot slot = this.owner.routes[id];

        if (!this.owner.isLocal()) {
            if (slot.attempts < attempt) {
                slot.attempts = attempt;
                slot.peer.enable();
            }
            return;
        }
        Assert.check(this.payload != null);
        // A slot gets one request while it is marked connected. Split ids count up from 1, and the
        // slot's attempts field then holds the id.
        if (!slot.connected && attempt >= slot.attempts) {
            slot.connected = true;
            int splitId = this.nextSplitId;
            ++this.nextSplitId;

            slot.attempts = splitId;

            // request body: the payload followed by the split id
            OctoBuffer buf = new OctoBuffer(this.payload.length + 5);
            buf.write(this.payload);
            buf.writeInt(splitId);
            TransferSession transfer = slot.address.descriptor.connect(scheduler.getTransport(), slot.route, buf);
            ReadCallback callback = new ReadCallback(this, slot, splitId, id);
            ChunkedWriter chunked = new ChunkedWriter(MultiSourceStream.terminatorBytesB, "split3!", callback);
            transfer.awaitResult(chunked);
        }
    }

    private void updateSplits(int attempt, int segmentIndex) {
        // Only splits whose connection reports isClosed receive the option.
        MuxSession[] splits = this.owner.segments;
        for (int m = 0; m < splits.length; m++) {
            MuxSession split = splits[m];
            if (split.connection.isRunning()) {
                split.sendOption(attempt, segmentIndex);
            }
        }
    }

    @Override
    protected void onStart() {
        MuxSession[] splits = this.owner.segments;
        for (int s = 0; s < splits.length; s++) {
            MuxSession split = splits[s];
            split.fail("{%]bPO");
        }
        super.onStart();
    }

    @Override
    public void describe(TextAppender builder) {
        for (int s = 0; s < owner.segments.length; s++) {
            MuxSession i = owner.segments[s];
            builder.appendOrNull("\n\t");
            if (i.listener != null) {
                builder.appendOrNull(StatusCodes.describeStatus(i.listener)).appendOrNull(" - ").appendObject(i.listener);
            } else {

                if (i.pingSent < 0L) {
                    builder.appendOrNull("{%]WHO");
                } else {
                    builder.appendOrNull("{%]URZ");
                    DurationFormatter.formatDurationCompact(builder, scheduler.currentTime() - i.pingSent);
                }
                builder.appendOrNull(" - ").appendObject(i);
            }
            if (i.asked) {
                builder.appendOrNull("{%]NES");
            }
        }
    }

    @Override
    public String toString() {
        return "{%]nQT" + this.owner + "{%]ZBl";
    }

    int nextNonZeroId() {
        // Returns 0 while remoteMode is set. Otherwise it hashes the next counter value and skips
        // 0, so 0 is returned only in remote mode.
        if (remoteMode) {
            return 0;
        }
        int k;
        do {
            k = Hashes.hashInt(++this.idCounter);
        } while (k == 0);
        return k;
    }

    static void forwardUpdate(StreamSplitter y, int a, int b) {
        y.updateSplits(a, b);
    }

    static void runLater(StreamSplitter y, Runnable g) {
        y.scheduler.post(g);
    }
}
