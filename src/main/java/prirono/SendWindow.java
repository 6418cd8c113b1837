/*
 * Sender-side sliding window over sequence numbers. Queued PacketData sits in a CircularBuffer
 * whose first element has sequence base. next is the first sequence never sent, and ackedSeq and
 * maxSeq come from the peer's acks. enqueue adds data: the first item is re-wrapped with its first
 * flag set to true, and a last item ends the stream. fillPacket picks what the next outgoing
 * packet carries, and handleAck slides the window, collects retransmit requests and refills
 * credits. reset must come before anything is queued, since it asserts the window is not yet
 * opened.
 */
package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.LinkedNodeList;
import prirono.util.ArrayUtils;
import prirono.util.MathUtils;

public final class SendWindow {
    /**
     * Sequence of the buffer's first element; buffer index i holds sequence base + i.
     */
    private long base;
    /**
     * First sequence not yet sent; the first next - base buffer entries have each been sent at
     * least once.
     */
    private long next;
    /**
     * Highest sequence the peer reported through max; it only moves forward and never passes next.
     */
    private long ackedSeq;
    /**
     * Upper limit taken from the peer's maxAcp; new data is sent only below min(maxSeq, base +
     * maxOutstandingSender).
     */
    private long maxSeq;
    private byte lastFlag;
    /**
     * Starting sequence from reset; isStale compares ackedSeq with it, and maxAcp is taken only
     * when above it.
     */
    private long floor;
    private final CircularBuffer buffer = new CircularBuffer();
    private boolean eofSent = false;
    private boolean opened = false;
    private byte lastKind = -1;
    /**
     * Packets that may still be filled. It starts at 1, each filled packet uses one, and handleAck
     * adds more up to sendMaxPerPacket.
     */
    private int credits = 1;
    private boolean pendingFlush = false;
    /**
     * Retransmit requests from the peer, holding sequence and ping kind, which are served before
     * new data.
     */
    private final LinkedNodeList outOfOrder = new LinkedNodeList();
    private RttEstimator rttEstimator;
    private LogOptions owner;
    private ConnectionSettings config;
    private Clock clock;

    /**
     * Queues an empty final item if the window is open and not yet ended, and returns whether it
     * did.
     */
    boolean flushEof() {
        boolean flag = false;
        if (opened) {
            if (!eofSent) {
                flag = true;
                Assert.check(enqueue(new PacketData(false, ArrayUtils.EMPTY_BYTES, 0, 0, true)));
            }
        }
        return flag;
    }

    boolean fillPacket(DataPacket packet) {
        PacketFiller  filler;
        int i;
        boolean pendingFlush;
        // With no credits nothing is filled, and false is returned.
        if (credits > 0) {
            // The flush request is read and cleared at once, so it counts for a single call only.
            pendingFlush = this.pendingFlush;
            this.pendingFlush = false;
            // The loop repeats only to skip requests outside the window; every other path returns.
            do {
                if (!outOfOrder.isEmpty()) {
                    Timestamp timestamp = (Timestamp) outOfOrder.removeFirst();
                    long offset = timestamp.value - base;
                    // Requests already acked or beyond the buffer are dropped; e.g. with base 10
                    // and size 5, only 10 to 14 are kept.
                    if (offset < 0 || offset >= buffer.size()) {
                        continue;
                    }
                    packet.pong = timestamp.flags;
                    packet.dataSeq = timestamp.value;
                    packet.retransmit = true;
                    filler = (PacketFiller) buffer.getAt((int) offset);
                    PacketFiller.fillPacketOf(filler, packet, config);
                    // -1 marks a retransmitted entry, and handleAck takes no RTT sample from it,
                    // since it samples only positive times.
                    filler.timeout = -1;
                    credits--;
                    if (owner.consoleTarget != null) {
                        owner.consoleTarget.sndRetransmit.onReceiveTime(1L);
                    }
                    return true;
                } else {
                    // unsent counts queued items past next; e.g. base 10, next 13 and size 5 give
                    // 2.
                    int unsent = (int) (buffer.size() - (next - base));
                    Assert.check(unsent >= 0);
                    long limit = Math.min(maxSeq, base + config.maxOutstandingSender);
                    if (unsent > 0 && next < limit) {
                        // When not stale, only one sequence may be in flight: once next > base, no
                        // new data goes out.
                        if ((!isStale() && next > base)) {
                            return false;
                        }
                        packet.pong = lastKind;
                        packet.dataSeq = next;
                        packet.retransmit = false;
                        i = (int) (next - base);
                        filler = (PacketFiller) buffer.getAt(i);
                        // The send time is stored so that the ack for this sequence can give an
                        // RTT sample.
                        filler.timeout = clock.currentTime();
                        PacketFiller.fillPacketOf(filler, packet, config);
                        credits--;
                        if (owner.consoleTarget != null) {
                            owner.consoleTarget.sndOutstanding.onSendTime(i + 1);
                        }
                        next++;
                        if (owner.consoleTarget != null) {
                            owner.consoleTarget.sndNewData.onReceiveTime(1L);
                        }
                        return true;
                    } else if (pendingFlush && ackedSeq < next && !buffer.isEmpty()) {
                        if (owner.console) {
                            Log2.log((Object) (owner.header + "{%]xu5"), 15, "{%]0mz");
                        }
                        packet.pong = lastKind;
                        packet.dataSeq = next - 1;
                        packet.retransmit = true;
                        i = (int) (next - base) - 1;
                        filler = (PacketFiller) buffer.getAt(i);
                        filler.timeout = -1;
                        PacketFiller.fillPacketOf(filler, packet, config);
                        credits--;
                        if (owner.consoleTarget != null) {
                            owner.consoleTarget.sndRetransmit.onReceiveTime(1L);
                        }
                        return true;
                    } else if (isStale() || buffer.isEmpty()) {
                        return false;
                    } else {
                        filler = (PacketFiller) buffer.first();
                        packet.dataSeq = base;
                        packet.pong = lastKind;
                        packet.retransmit = true;
                        filler.timeout = -1;
                        PacketFiller.fillPacketOf(filler, packet, config);
                        return false;
                    }
                }
            } while (true);
        }
        return false;
    }

    boolean handleAck(DataPacket packet) {
        boolean accepted = false;
        // A syn before anything was queued queues an empty, non-final item, which opens the
        // window.
        if (packet.syn && !opened) {
            enqueue(new PacketData(false, ArrayUtils.EMPTY_BYTES, 0, 0, false));
        }
        // A cumulative ack in (base, next] drops acked items from the front; e.g. base 10 and ack
        // 13 discard 3 items, and base becomes 13.
        if (packet.ack > base && packet.ack <= next) {
            buffer.discardFirst((int) (packet.ack - base));
            base = packet.ack;
            if (owner.consoleTarget != null) {
                owner.consoleTarget.sndOutstanding.onSendTime(next - base);
            }
        }
        if (packet.max > ackedSeq && packet.max <= next) {
            ackedSeq = packet.max;
            long offset = ackedSeq - base;
            if (offset >= 0 && offset < buffer.size()) {
                PacketFiller filler = (PacketFiller) buffer.getAt((int) offset);
                // Only entries with a stored send time give a sample; 0 (never sent) and -1
                // (retransmitted) are skipped, and so is any time too large for an int.
                if (filler.timeout > 0L) {
                    long elapsed = clock.currentTime() - filler.timeout;
                    if (elapsed >= 0 && elapsed <= 2147483647L) {
                        rttEstimator.setLevel((int) elapsed);
                    }
                }
            }
        }

        // While ackedSeq lags behind base, the method stops here and returns false.
        if(ackedSeq < base) {
            if(owner.server) {
                Log2.log((Object) (owner.header + "{%]gRU" + ackedSeq + "{%]d18" + base), 138, "{%]0mz");
            }
            return accepted;
        }
        if (packet.hasRequest) {
            // A request for unsent data returns false. A request below base is already acked, so
            // it returns true without being queued.
            if (packet.request >= next) {
                if(owner.server) {
                    Log2.log((Object) (owner.header + "{%]Qg+" + packet.request + "{%]dXZ" + next), 138, "{%]0mz");
                }
                return accepted;
            }
            if(packet.request < base) {
                if (owner.console) {
                    Log2.log((Object) (owner.header + "{%]Qg+" + packet.request + "{%]P14" + base), 15, "{%]0mz");
                }
                return true;
            }
            outOfOrder.add(new Timestamp(packet.request, packet.ping, null));
        }

        if (packet.maxAcp > floor) {
            maxSeq = packet.maxAcp;
        }
        lastKind = packet.ping;
        // Credits grow by the counter difference from unsignedDiff, with jumps over 50 counted as
        // one, and are then capped at sendMaxPerPacket.
        int i = MathUtils.unsignedDiff(lastFlag, packet.extraCounter);
        lastFlag = packet.extraCounter;
        credits += i > 50 ? 1 : i;
        if (credits > config.sendMaxPerPacket) {
            credits = config.sendMaxPerPacket;
        }
        return true;
    }

    /**
     * Sets base, next, ackedSeq and floor to l and maxSeq to l + 1, so one sequence may be sent
     * before the peer raises maxSeq.
     */
    void reset(long l) {
        Assert.check(!opened);
        floor = ackedSeq = next = base = l;
        maxSeq = l + 1L;
    }

    boolean enqueue(PacketData data) {
        boolean queued = true;
        if (data.compressed) {
            Assert.checkWithMessage(false, "{%]x82");
        }
        // Non-final data is refused once the buffer reaches windowSize; a final item bypasses that
        // limit.
        if (!data.last && windowSize() <= buffer.size()) {
            queued = false;
        } else if (eofSent) {
            Log2.log((Object) "{%]xwt", 5, "{%]0mz");
            queued = false;
        } else {
            eofSent = data.last;
            PacketData  toQueue;
            // The first item queued is copied with its first flag set to true, which marks the
            // window as opened.
            if (!opened) {
                toQueue = new PacketData(true, data.payload, data.offset, data.length, data.last);
                opened = true;
            } else {
                toQueue = data;
            }
            buffer.add(new PacketFiller(toQueue, 0L));
        }
        return queued;
    }

    SendWindow(RttEstimator rttEstimator, LogOptions owner, ConnectionSettings config, Clock clock) {
        this.rttEstimator = rttEstimator;
        this.owner = owner;
        this.config = config;
        this.clock = clock;
    }

    /**
     * Twice the number of items in flight plus 20, capped at maxOutstandingSender; e.g. 5 in
     * flight allows 30 buffered items.
     */
    private int windowSize() {
        int i = (int) (next - base);
        Assert.checkQuiet(i >= 0);
        return Math.min(config.maxOutstandingSender, i * 2 + 20);
    }

    boolean hasBuffered() {
        return !buffer.isEmpty();
    }

    /**
     * True once the peer has acked beyond the starting sequence floor.
     */
    boolean isStale() {
        return ackedSeq > floor;
    }

    /**
     * Makes sure at least one credit exists, so the next fillPacket can act on the flush.
     */
    void requestFlush() {
        pendingFlush = true;
        if(credits == 0) {
            credits = 1;
        }
    }

    /**
     * True when the final item was queued and every buffered item has been acked and discarded.
     */
    public boolean isDone() {
        return eofSent && !hasBuffered();
    }

    /**
     * Needs at least 15 free places; e.g. nothing in flight and 10 buffered give windowSize 20,
     * which leaves 10, so the result is false whenever maxOutstandingSender is 20 or more.
     */
    boolean hasRoom() {
        return windowSize() - buffer.size() >= 15;
    }

    void close() {
        if(opened) {
            Assert.checkWithMessage(false, "{%]RDl");
        }
        enqueue(new PacketData(false, ArrayUtils.EMPTY_BYTES, 0, 0, false));
    }

    long getBase() {
        return base;
    }
}
