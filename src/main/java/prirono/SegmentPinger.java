package prirono;

/**
 * The receiving half of a ReceiverSession. Data packets from the peer are put in order in a
 * SliceBuffer, which starts at the sequence of the peer's SYN, and polled from there. Every packet
 * sent back carries the receive state: ack is the first sequence not yet received in order, max
 * the highest sequence received (the peer samples its RTT on it), maxAcp the end of the receive
 * window, request the first missing sequence, and the credit counter that the DataChannel keeps.
 * ping counts the packets sent; the peer echoes it as pong.
 */
final class SegmentPinger {
    private final LogOptions options;
    private final ConnectionSettings settings;
    private final Clock clock;
    private final DataChannel flow;
    private SliceBuffer slices;
    private long maxReceived = -1;
    private int acksOwed;
    private boolean finReceived;
    private byte ping;
    private long lastRequest = -1;
    private long lastRequestTime;

    SegmentPinger(LogOptions options, ConnectionSettings settings, Clock clock, DataChannel flow) {
        this.options = options;
        this.settings = settings;
        this.clock = clock;
        this.flow = flow;
    }

    /** True while received data waits to be polled. */
    boolean isActive() {
        return slices != null && slices.hasReady();
    }

    /** True until the peer's FIN has arrived. */
    boolean isAlive() {
        return !finReceived;
    }

    /** True once the peer's data has arrived in full, up to its FIN. */
    boolean isComplete() {
        return slices != null && slices.isComplete();
    }

    /** The next received piece in order, or null. */
    PacketData currentState() {
        return slices == null ? null : slices.take();
    }

    /**
     * The receive position while more data is expected, so a stalled position keeps the idle
     * timer running; -1 when nothing is expected.
     */
    long nextPongTarget() {
        return slices == null || isComplete() ? -1L : slices.getNextSeq();
    }

    /**
     * After a retransmission timeout: a missing sequence may be requested again at once, and the
     * next packet carries the receive state.
     */
    void reset() {
        lastRequest = -1;
        if (slices != null) {
            acksOwed = Math.max(acksOwed, 1);
        }
    }

    /**
     * Takes the receive part of a packet from the peer. Returns 10000 when accepted, else the
     * code that ends the session.
     */
    int processResponse(DataPacket pk) {
        if (slices == null) {
            if (!pk.syn) {
                // Without a SYN the peer's start is unknown, so data cannot be placed.
                return pk.hasData ? 40104 : 10000;
            }
            slices = new SliceBuffer(options.header, pk.dataSeq, options, settings);
        }
        flow.sendWithTimeout(pk, clock.currentTime(), pk.retransmit);
        if (!pk.hasData) {
            return 10000;
        }
        int status = slices.accept(pk);
        if (status == -1) {
            // Already held or delivered: only the ack is owed again.
            acksOwed++;
            return 10000;
        }
        if (status != 10000) {
            return status;
        }
        acksOwed++;
        maxReceived = Math.max(maxReceived, pk.dataSeq);
        if (pk.fin) {
            finReceived = true;
        }
        return 10000;
    }

    /**
     * Fills the receive state into pk. Returns 0 when the packet should go now, 1 when an ack is
     * owed but may wait for the ack timer, and 2 when there is nothing to acknowledge.
     */
    int prepareRequest(DataPacket pk) {
        if (slices == null) {
            return 2;
        }
        long now = clock.currentTime();
        long next = slices.getNextSeq();
        pk.ack = next;
        pk.max = maxReceived < 0 ? 0 : maxReceived;
        pk.maxAcp = slices.getDeadline();
        pk.ping = ping;
        // A gap below the highest sequence received: its first missing sequence is requested,
        // again only once maxRtt has passed without it.
        if (maxReceived >= next && (next != lastRequest || now - lastRequestTime >= settings.maxRtt)) {
            pk.hasRequest = true;
            pk.request = next;
        }
        if (pk.hasRequest || finReceived && acksOwed > 0 || acksOwed >= settings.maxDelayedAcks) {
            return 0;
        }
        return acksOwed > 0 ? 1 : 2;
    }

    /** The packet is going out: it takes its credit counter and clears what it acknowledges. */
    void finishPacket(DataPacket pk) {
        flow.send(pk);
        ping++;
        acksOwed = 0;
        if (pk.hasRequest) {
            lastRequest = pk.request;
            lastRequestTime = clock.currentTime();
            if (options.consoleTarget != null) {
                options.consoleTarget.rcvQueued.onReceiveTime(1L);
            }
        }
    }

    String describe() {
        return slices == null ? "no syn" : "next:" + slices.getNextSeq() + " max:" + maxReceived
                + " owed:" + acksOwed + (finReceived ? " fin" : "");
    }
}
