/*
 * Buffers log packets for one client session and packs them into HTTP POST uploads. onEvent
 * filters each packet by its level, the low seven bits of its header flags, against the threshold
 * in config.inQueue. Packets above the threshold wait in recentPackets until a packet of level 5
 * or lower, or one flagged 8192, replays them through addPacket into pendingPackets. Past 5000
 * pending packets, addPacket hands over to enqueue, which drops or marks packets instead.
 * shouldReport decides when to upload, sendPackets drains pendingPackets into a buffer and
 * buildLogRequest wraps it, while applyLevel re-filters every queued packet when the server
 * announces a new level.
 */
package prirono;

import prirono.util.xml.XmlElement2;

public abstract class ClientSession2 extends OctoThread2 implements ConnectionListener2 {
    protected ClientInfo clientInfo;
    protected StreamState config;
    /**
     * Becomes true once in recordServerTime; from then on server Date headers no longer overwrite
     * config.bytesSent.
     */
    private boolean loggingStarted;
    protected final TimeSource clock;
    protected final prirono.util.IntCounter sequence;
    /**
     * Set by addPacket and enqueue when a packet of level 5 or lower is queued; while it is set,
     * enqueue discards overflow packets rather than rotating them in.
     */
    protected final prirono.util.SyncFlag flowControl;
    protected final MonitorLock lock;
    protected final prirono.collection.util.LinkedNodeList backlog;
    /**
     * Counts enqueue calls since a packet was last queued by addPacket or taken by sendPackets,
     * both of which reset it to 0, so a count of 1 marks the first overflow in a run.
     */
    private final prirono.util.LongCounter timer;
    protected final prirono.util.IntCounter serverCounter;
    /**
     * Packets held back by the level filter in onEvent, capped at 400 with the oldest dropped
     * first.
     */
    protected final prirono.collection.util.CircularBuffer recentPackets;
    /**
     * Set to 50 after a level 5 or lower packet; onEvent decrements it before filtering and
     * filters only at 0, so the next 49 events pass regardless of level.
     */
    protected int burstRemaining;
    /**
     * Packets waiting for sendPackets, interleaved with PacketHeader2 markers that enqueue
     * inserts; every change to it happens while lock is held.
     */
    protected final prirono.collection.util.LinkedNodeList pendingPackets;

    public ClientSession2(String name, TimeSource timeSource) {
        super(name);
        this.sequence = new prirono.util.IntCounter();
        this.flowControl = new prirono.util.SyncFlag(false);
        this.lock = MonitorLock.create(this, "{%]xSo");
        this.backlog = new prirono.collection.util.LinkedNodeList();
        this.timer = new prirono.util.LongCounter(0L);
        this.serverCounter = new prirono.util.IntCounter();
        this.loggingStarted = false;
        // The capacity matches the 400-entry cap that onEvent keeps.
        this.recentPackets = new prirono.collection.util.CircularBuffer(400);
        this.burstRemaining = 0;
        this.pendingPackets = new prirono.collection.util.LinkedNodeList();
        this.clock = timeSource;
    }

    /**
     * Splits the comma separated servers attribute and parses each entry as a Url, logging and
     * skipping entries that fail, so 'a,b' with b invalid yields one server. When the attribute is
     * absent or no entry parses, the servers come from LogFormatter.createHandlers instead. The
     * result is stored in config.outgoing, so config must be set before this runs.
     */
    protected final void loadServers(XmlElement2 element, ConfigBase configBase) {
        Url[] outgoing;
        Url[] parsed = null;
        String servers = prirono.util.ValueParser.getStringOr(element, "servers", (String) null);
        if (servers != null) {
            prirono.collection.util.CircularBuffer list = new prirono.collection.util.CircularBuffer();
            for (String str : prirono.util.PropertyDump.split(servers, ',', false)) {
                Url server = prirono.util.ValueParser.parseNodeOr(str, (Url) null);
                if (server != null) {
                    list.add(server);
                } else {
                    Log2.log((Object) ("{%]PV1" + str), 138, "{%]3za");
                }
            }
            if (list.size() != 0) {
                parsed = new Url[list.size()];
                list.copyTo(parsed);
            } else {
                Log2.log((Object) "{%]hDq", 5, "{%]3za");
            }
        }
        if (parsed == null) {
            outgoing = LogFormatter.createHandlers(configBase);
        } else {
            outgoing = parsed;
        }
        this.config.outgoing = outgoing;
    }

    /**
     * Builds the upload POST; clientInfo and config must be set beforehand. The sequence and
     * server counters are only read here, not changed.
     */
    protected final HttpRequestHeader buildLogRequest(prirono.util.ByteBuffer2 octoBuffer) {
        HttpRequestHeader request = new HttpRequestHeader();
        request.setMethod("POST");
        request.setContentType("application/x-octolog");
        request.setHeader("Prirono-ProgramType", this.clientInfo.type);
        request.setHeader("Prirono-Version", this.clientInfo.version);
        request.setHeader("Prirono-Sender", "Prirono/4.0");
        StringBuilder sb = new StringBuilder();
        sb.append(prirono.platform.LogBootstrap.getPlatform().getPlatformName());
        sb.append("/");
        sb.append(prirono.platform.LogBootstrap.getPlatform().getVersion());
        request.setHeader("Prirono-Platform", sb.toString());
        String id = this.config.parent.getVariant();
        // The variant header is sent only when the variant is non-empty.
        if (!(id == null || id.length() == 0)) {
            request.setHeader("Prirono-Variant", id);
        }
        request.setHeader("Prirono-Type", "1");
        request.setHeader("Prirono-Client", this.clientInfo.id);
        long time = Log2.getTime();
        // The three LMask headers appear together only when Log2.getTime() is nonzero, keyed by
        // the hash of the client id.
        if (time != 0) {
            request.setHeaderLong("Prirono-LMaskVersion", 1L);
            request.setHeaderLong("Prirono-LMask", time);
            request.setHeaderLong("Prirono-LMaskKey", this.clientInfo.id.hashCode());
        }
        String suaVersion = getSuaVersion();
        if (suaVersion != null) {
            request.setHeader("Prirono-SuaVersion", suaVersion);
        }
        // A null buffer yields a request without a body or Prirono-Hash; otherwise the body is a
        // slice of the buffer and the hash is the buffer's hashCode.
        if (octoBuffer != null) {
            request.setBody((prirono.util.ByteStream) octoBuffer.slice());
            request.setHeaderLong("Prirono-Hash", octoBuffer.hashCode());
        }
        request.setHeader("Prirono-Sequence", String.valueOf(this.sequence.get()));
        request.setHeader("Prirono-ServerNumber", String.valueOf(this.serverCounter.get()));
        // pause stores the current wall clock time, formatted by HttpUtil.formatTime, as the Date
        // header.
        request.pause(TimeKeeper.wallClockMillis());
        // The Update2 header is added only when resolveHost finds a value, encoded by
        // StringCodec.encodeHeader.
        String resolveHost = this.config.parent.resolveHost("update2", true, true);
        if (resolveHost != null) {
            request.setHeader("Prirono-Update2", prirono.util.StringCodec.encodeHeader(resolveHost));
        }
        return request;
    }

    protected abstract String getSuaVersion();

    /**
     * Returns whether pending packets should be uploaded now; j is the time elapsed on clock since
     * the value held in config.rateLimiter.
     */
    protected final boolean shouldReport(int pendingCount) {
        long now = this.clock.currentTime2();
        long j = now - this.config.rateLimiter.get();
        // Once the session is more than 30000 ms old, the getAndSet on config.lock lets this run
        // only once, raising the thresholds to 750 packets and 60000 ms.
        if (now - this.config.createdAt > 30000 && !this.config.lock.getAndSet(true)) {
            Log2.logAt((Object) "{%]NnM", (String) null, 20, "{%]3za");
            this.config.pendingQueue.getAndSet(750);
            this.config.outQueue.getAndSet(60000);
        }
        boolean z = pendingCount >= this.config.pendingQueue.get();
        // config.priority holds the lowest level addPacket has recorded, so any pending packet
        // below level 20 forces an upload once j exceeds the outQueue delay; with 60000 ms, a
        // level-10 packet waiting 61 s triggers one.
        if (pendingCount != 0 && this.config.priority < 20 && j > this.config.outQueue.get()) {
            z = true;
        }
        // After more than 3600000 ms (one hour) an upload is always requested; with nothing
        // pending, a PacketHeader2 marker is first passed to onEvent when its flags do not exceed
        // the level threshold or Log2.getTime() is nonzero.
        if (j > 3600000) {
            if (pendingCount == 0) {
                Packet marker = new PacketHeader2(this.clock, 0, "");
                if (this.config.inQueue.get() >= marker.getHeaderFlags() || Log2.getTime() != 0) {
                    onEvent(marker);
                }
            }
            z = true;
        }
        // paused or finished forces an upload; paused is cleared so it forces just one, while
        // finished stays set and keeps forcing.
        if (this.config.paused || this.config.finished) {
            this.config.paused = false;
            return true;
        }
        return z;
    }

    /**
     * Handles a packet arriving when more than 5000 are pending; addPacket calls it while holding
     * lock.
     */
    private void enqueue(Packet packet) {
        long count = this.timer.addAndGet(1L);
        // On the first overflow call while flowControl is already set, a type-2 marker is queued
        // and flush is requested.
        if (count == 1 && this.flowControl.get()) {
            PacketHeader2 marker = new PacketHeader2(this.clock, 2);
            this.pendingPackets.add(marker);
            flush();
        }
        // Without flowControl, a level 5 or lower packet is appended past the limit with a type-2
        // marker and switches flowControl on, so later overflow packets match neither branch and
        // are discarded.
        if (!this.flowControl.get() && (packet.getHeaderFlags() & 127) <= 5) {
            this.pendingPackets.add(packet);
            PacketHeader2 marker2 = new PacketHeader2(this.clock, 2);
            this.pendingPackets.add(marker2);
            this.flowControl.getAndSet(true);
            this.burstRemaining = 50;
        } else if (!this.flowControl.get()) {
            // queue is full: drop the oldest packet
            this.pendingPackets.removeFirst();
            this.pendingPackets.add(packet);
            // Only the first overflow in a run adds a type-1 marker, so the list grows by one and
            // then holds its size.
            if (count == 1) {
                PacketHeader2 marker3 = new PacketHeader2(this.clock, 1);
                this.pendingPackets.add(marker3);
            }
        }
    }

    /**
     * Called from enqueue while lock is held, so implementations run under that monitor.
     */
    protected abstract void flush();

    /**
     * Writes the client info with number nr, then moves up to maxPackets packets from
     * pendingPackets into the buffer, returning how many were written, 0 when nothing is pending.
     */
    protected final int sendPackets(int maxPackets, prirono.util.ByteBuffer2 octoBuffer, int nr) {
        this.clientInfo.setNr(nr);
        this.clientInfo.writeTo(octoBuffer, this.config.bytesSent);
        // config.aborted makes one ServerInfoPacket, with offset 0, follow the client info and is
        // then cleared.
        if (this.config.aborted) {
            this.config.aborted = false;
            new ServerInfoPacket(this.config.parent).writeTo(octoBuffer, 0L);
        }
        int sent;
        // The first packet is always written, even into a buffer already over 131072 bytes; after
        // that the loop stops once the buffer passes that size, so a buffer holding 140000 bytes
        // after 30 packets returns 30.
        for (sent = 0; sent < maxPackets && (sent == 0 || octoBuffer.size() <= 131072); sent++) {
            Packet packet;
            // Only removal is done under lock; writeTo runs after the monitor is released.
            synchronized (this.lock) {
                if (this.pendingPackets.isEmpty()) {
                    return sent;
                }
                packet = (Packet) this.pendingPackets.removeFirst();
                // Resetting timer makes the next overflow in enqueue count as the first of a run.
                this.timer.getAndSet(0L);
            }
            packet.writeTo(octoBuffer, this.config.bytesSent);
        }
        return sent;
    }

    /**
     * Returns config.incoming sorted; when closing, config.current is swapped into index 0, so
     * sorted [a, b, c] with current c becomes [c, b, a]. A current already at index 0 or absent
     * leaves the order unchanged.
     */
    protected final prirono.collection.util.CircularBuffer buildPacketList() {
        prirono.collection.util.CircularBuffer list = new prirono.collection.util.CircularBuffer(this.config.incoming, true);
        list.sort();
        int index = list.indexOf(this.config.current);
        if (index > 0 && this.config.closing) {
            list.set(index, list.getAt(0));
            list.set(0, this.config.current);
        }
        return list;
    }

    @Override
    public final void onEvent(Packet packet) {
        boolean z;
        // The level is the low seven flag bits, 0 to 127; levels 5 and below count as urgent
        // throughout this class, and bit 8192 exempts a packet from filtering.
        int headerFlags = packet.getHeaderFlags() & 127;
        if ((packet.getHeaderFlags() & 8192) == 8192) {
            z = true;
        } else {
            z = false;
        }
        if (this.burstRemaining > 0) {
            this.burstRemaining--;
        }
        synchronized (this.lock) {
            // With no burst left, a non-exempt packet above the threshold is held in
            // recentPackets, evicting the oldest at 400, and goes no further.
            if (this.burstRemaining == 0 && headerFlags > this.config.inQueue.get() && !z) {
                if (this.recentPackets.size() >= 400) {
                    this.recentPackets.pollFirst();
                }
                this.recentPackets.discard(packet);
                return;
            }
            // An urgent or exempt packet first replays every held packet through addPacket in held
            // order, so they precede it in pendingPackets; addPacket re-enters the same monitor,
            // which Java allows.
            if (headerFlags <= 5 || z) {
                for (int i = 0; i < this.recentPackets.size(); i++) {
                    addPacket((Packet) this.recentPackets.getAt(i));
                }
                this.recentPackets.reset();
            }
        }
        addPacket(packet);
    }

    /**
     * Builds the opening message: client info with number 0, plus a type-3 PacketHeader2 when a
     * current entry exists and the session is closing. The content is copied into a second buffer
     * sized to exactly what was written.
     */
    protected final prirono.util.ByteBuffer2 buildHelloMessage() {
        prirono.util.ByteBuffer2 octoBuffer = new prirono.util.ByteBuffer2(1024);
        this.clientInfo.setNr(0L);
        this.clientInfo.writeTo(octoBuffer, this.config.bytesSent);
        if (!(this.config.current == null || !this.config.closing)) {
            new PacketHeader2(this.clock, 3).writeTo(octoBuffer, this.config.bytesSent);
        }
        prirono.util.ByteBuffer2 octoBuffer2 = new prirono.util.ByteBuffer2(octoBuffer.size());
        StreamCopier.copyStream(octoBuffer2, octoBuffer, (byte) 1);
        return octoBuffer2;
    }

    /**
     * Must run before buildLogRequest, sendPackets or buildHelloMessage, which all read
     * clientInfo.
     */
    protected final void setClientInfo(long j, String str, String str2, String str3) {
        this.clientInfo = new ClientInfo(j, str, str2, str3);
    }

    /**
     * Applies the Prirono-LLevel response header as the new level threshold; an unparsable value
     * becomes 100 and an absent header changes nothing.
     */
    protected final void applyLevel(TrailerSink response) {
        String header = response.getHeader("Prirono-LLevel");
        if (header != null) {
            int level = prirono.util.ValueParser.parseIntOr(header, 100);
            synchronized (this.lock) {
                // Queued packets are snapshotted and cleared, a type-8 marker carrying the header
                // text is emitted, then held packets and after them pending ones pass through
                // onEvent again. Lowering the level from 100 to 3 can move pending level-10
                // packets into recentPackets unless a burst is running.
                if (this.config.inQueue.getAndSet(level) != level) {
                    // the level changed: filter all queued packets again
                    Object[] array = this.pendingPackets.toArray();
                    this.pendingPackets.clear();
                    Object[] array2 = this.recentPackets.toArray();
                    this.recentPackets.reset();
                    onEvent(new PacketHeader2(this.clock, 8, header));
                    for (int i = 0; i < array2.length; i++) {
                        onEvent((Packet) array2[i]);
                    }
                    for (int i2 = 0; i2 < array.length; i2++) {
                        onEvent((Packet) array[i2]);
                    }
                }
            }
            // Level 0 also clears paused.
            if (level == 0) {
                this.config.paused = false;
            }
        }
    }

    /**
     * Appends a packet to pendingPackets unless more than 5000 are pending, in which case enqueue
     * decides. It resets timer, lowers config.priority to the packet's level when smaller, and
     * calls onStart once the count passes config.pendingQueue and again for any level 5 or lower
     * packet, so one packet can trigger two calls.
     */
    protected final void addPacket(Packet packet) {
        int size;
        int headerFlags = packet.getHeaderFlags() & 127;
        synchronized (this.lock) {
            if (this.pendingPackets.size() > 5000) {
                enqueue(packet);
                return;
            }
            // An urgent packet opens a burst of 50 and sets flowControl.
            if (headerFlags <= 5) {
                this.flowControl.getAndSet(true);
                this.burstRemaining = 50;
            }
            this.pendingPackets.add(packet);
            size = this.pendingPackets.size();
            this.timer.getAndSet(0L);
            this.config.priority = Math.min(this.config.priority, headerFlags);
        }
        if (size > this.config.pendingQueue.get()) {
            onStart();
        }
        if (headerFlags <= 5) {
            onStart();
        }
    }

    /**
     * Derives config.bytesSent, the time offset passed to each Packet.writeTo, from a server
     * response. Until loggingStarted is set, a server Date replaces the offset, and a missing Date
     * without redirect leaves it unchanged. A redirected response instead fixes the offset to the
     * gap between clock and the system clock and sets loggingStarted; after that, calls only log.
     */
    protected final void recordServerTime(Url server, prirono.util.DateTimeBase date, long currentTime, boolean isRedirected) {
        if (date == null) {
            Log2.log((Object) ("{%]KKn" + server), 10, "{%]3za");
            if (!this.loggingStarted && !isRedirected) {
                Log2.log((Object) ("{%]bmw" + this.config.bytesSent), 10, "{%]3za");
            } else if (!this.loggingStarted) {
                this.loggingStarted = true;
                this.config.bytesSent = this.clock.currentTime2() - TimeSource.systemClock.currentTime2();
            }
        } else {
            // For example, date.time 1005000 and currentTime 1000000 give an offset of 5000.
            long timestamp = date.time - currentTime;
            if (this.loggingStarted || isRedirected) {
                Log2.log((Object) ("{%]cEl" + server + "{%]+kA" + date + "{%]ZAW\n{%]0le" + SpeedFormatter.format(timestamp, 32) + "{%]ES9"), 20, "{%]3za");
                if (!this.loggingStarted) {
                    this.loggingStarted = true;
                    this.config.bytesSent = this.clock.currentTime2() - TimeSource.systemClock.currentTime2();
                    return;
                }
                return;
            }
            Log2.log((Object) ("{%]cEl" + server + "{%]+kA" + date + "{%]ZAW\n{%]vTL" + SpeedFormatter.format(timestamp, 32) + "{%]2Jm"), 20, "{%]3za");
            this.config.bytesSent = timestamp;
        }
    }
}
