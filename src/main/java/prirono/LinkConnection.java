/*
 * Binds a protocol engine to packet traffic on one route. Incoming packets from the remote
 * transport are decoded by the codec into TrackedPeer values and fed to the engine. Peers passed
 * to handlePeer are encoded and forwarded by the owner frame to the remote transport. Byte reads
 * and writes go through the engine, and readiness changes schedule run on the route, which fires
 * the read and write callbacks and completes a pending TransferSession. Engine timers are
 * TimeoutTimer slots posted on the route. When the link moves to another route, a copy becomes
 * parentLink, and packets are then redirected to the last link in that chain.
 */
package prirono;

import static prirono.Checks.check;
import static prirono.Checks.verify;

import prirono.util.ByteSource;
import prirono.util.ByteUtils;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;

public final class LinkConnection
        extends AbstractStream
        implements ResponseCallback, PacketSink, PacketListener, ChannelContext, Runnable {

    /**
     * Copy used to move a link to another route. It shares the engine, codec, addresses, buffer,
     * relay and handler, and gets an empty slot array of the same length. The source must have no
     * parent yet. The engine's listener is rebound to the copy. The owner is reused for secure
     * links or when the source owner already uses this route; otherwise a new owner is attached on
     * the route while the SyncHandle monitor is held.
     */
    private LinkConnection(final LinkConnection source, final Connection2 route) {
        this.handler = source.handler;
        this.engine = source.engine;
        this.codec = source.codec;
        this.local = source.local;
        this.remote = source.remote;
        this.route = route;
        this.context = source.context;
        this.buffer = source.buffer;
        this.relay = source.relay;
        this.slots = new TimeoutTimer[source.slots.length];
        this.initialSize = this.engine.size();
        source.assertNoParent();
        if (this.route != source.route) {
            this.engine.skip();
        }
        this.engine.setListener(this);
        if (this.handler != null) {
            this.owner = source.owner;
        } else if (source.owner.route == route) {
            this.owner = source.owner;
        } else {
            final SyncHandle syncHandle = new SyncHandle(this);
            synchronized (syncHandle) {
                this.owner = source.owner.attachOwner(route, syncHandle);
            }
        }
    }

    /**
     * initialSize is fixed at 10005 and ten slots are created up front. Engine capacity is the
     * system capacity minus the local transport version, cast to short. The engine time seed is a
     * random long shifted right unsigned by 5, so it is non-negative and below 2^59.
     */
    LinkConnection(final AbstractFrame owner, final String secret, final OctostreamAddress local, final OctostreamAddress remote, final PendingTask handler) {
        this.route = owner.route;
        this.local = local;
        this.remote = remote;
        this.handler = handler;
        this.context = this.route.getTransport().system;
        this.initialSize = 10_005;
        this.slots = new TimeoutTimer[10];
        this.buffer = new OctoBuffer();
        this.relay = new PacketBuffer(null);
        final LogOptions logOptions = new LogOptions();
        logOptions.setHeader("local:" + local + " remote:" + remote);
        this.engine = local.protocol.create(this, secret, logOptions, (short)(this.context.capacity() - local.transport.getVersion()));
        this.codec = local.protocol;
        this.engine.setTime(ByteUtils.random.nextLong() >>> 5);
        this.owner = owner;
    }

    protected void onStateChange(final int status) {
        // State changes must happen on the route's thread.
        this.route.checkThread();
        super.onStateChange(status);
    }

    /**
     * When the engine reports a failure code, the case is logged and nothing is scheduled.
     * Otherwise an out-of-range index grows the array to index+2; for example, index 12 with 10
     * slots gives 14. Each index keeps one reusable timer, created on first use, whose deadline is
     * updated before the timer is posted on the route.
     */
    private void scheduleSlot(final int index, final long deadline) {
        if (StatusCodes.isFailureCode(this.engine.size())) {
            Log2.logCoded("{%]Jjx" + index + "{%]MTR", 5, "{%]lAT");
        } else {
            if (index >= this.slots.length) {
                final TimeoutTimer[] grown = new TimeoutTimer[index + 2];
                System.arraycopy(this.slots, 0, grown, 0, this.slots.length);
                this.slots = grown;
            }
            TimeoutTimer timer = this.slots[index];
            if (timer == null) {
                final TimeoutTimer[] slots = this.slots;
                timer = new TimeoutTimer(this, index);
                slots[index] = timer;
            }
            final Connection2 transport = this.route;
            timer.deadline = deadline;
            transport.postDelayedBy(deadline, 0, timer);
        }
    }

    /**
     * Cancels every timer created so far; the slot entries stay in place.
     */
    private void releaseSlots() {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null) {
                this.route.cancel(this.slots[i]);
            }
        }
    }

    /**
     * A relative deadline of 0 or less cancels the step's timer, if one exists, and marks its
     * deadline Long.MAX_VALUE so that copySlots skips it. A positive value is made absolute from
     * route time; for example, time 5000 plus 300 schedules at 5300.
     */
    public void setProgress(final int step, final int relativeDeadline) {
        if (relativeDeadline <= 0) {
            if (step < this.slots.length && this.slots[step] != null) {
                this.slots[step].deadline = Long.MAX_VALUE;
                this.route.cancel(this.slots[step]);
            }
        } else {
            this.scheduleSlot(step, this.route.currentTime() + relativeDeadline);
        }
    }

    @Override
    public void onResponse(final Session3 downstream) {
        // Only WriteBuffer downstreams are kept as the sink; others are ignored.
        if (downstream instanceof WriteBuffer) {
            this.sink = (WriteBuffer)downstream;
        }
    }

    @Override
    public Connection2 getConfig() {
        return this.route;
    }

    public boolean isSecure() {
        return this.handler != null;
    }

    /**
     * An engine failure code becomes the link status; any other code re-evaluates the callbacks,
     * which may schedule run.
     */
    private void updateAndSchedule() {
        this.assertNoParent();
        final int st = this.engine.size();
        if (StatusCodes.isFailureCode(st)) {
            this.applyStatus(st);
        } else {
            this.onCallbackChanged();
        }
    }

    @Override
    protected void onStop() {
        // This branch applies only when the link has not moved and the engine is still running. If
        // the owner is not ready and initialSize is not 10002, the engine is flushed and shut
        // down; if it is still running afterwards, the link moves to the connection factory's
        // route and a FlushTask is submitted. When that copy gets no owner, the case is logged and
        // the engine cleared. Otherwise the engine is cleared directly.
        if (this.parentLink == null && StatusCodes.isRunningCode(this.engine.size())) {
            if (!this.owner.isReady() && this.initialSize != 10_002) {
                this.engine.flush();
                this.engine.shutdown();
                if (StatusCodes.isRunningCode(this.engine.size())) {
                    this.parentLink = new LinkConnection(this, this.context.connectionFactory);
                    if (this.parentLink.owner == null) {
                        Log2.logCoded("{%]JLY" + this + "{%]SlZ" + this.owner, 5, "{%]ZSx");
                        this.engine.clear();
                        this.parentLink = null;
                    } else {
                        this.context.connectionFactory.submit(new FlushTask(this));
                    }
                }
            } else {
                this.engine.clear();
            }
        }
        // If the link did not move, a secure link runs its handler, and any other link detaches
        // from the owner and shuts it down. In every case a pending request is then failed with
        // the final status and all slot timers are cancelled.
        if (this.parentLink == null) {
            if (this.handler != null) {
                this.handler.run();
            } else {
                this.owner.attach((PacketListener)null);
                this.owner.shutdown();
            }
        }
        this.onCallbackChanged();
        if (this.pendingRequest != null) {
            this.pendingRequest.fail(this.status);
            this.pendingRequest = null;
        }
        this.releaseSlots();
    }

    void attachRequest(final TransferSession request) {
        // Only one request may be pending. On a finished link the request fails at once with the
        // current status.
        check(this.pendingRequest == null);
        if (this.isFinished()) {
            request.fail(this.status);
        } else {
            request.setSource(this);
            this.pendingRequest = request;
        }
    }

    /**
     * Offers the data that opens the link to the engine; returns the bytes it took.
     */
    int receive(final ByteSource data) {
        return this.engine.readBuffer(data, data.remainingBytes());
    }

    /**
     * Opens the link when no data went with the opening: the engine sends what it has.
     */
    void begin() {
        this.engine.flush();
        this.updateAndSchedule();
    }

    private void startChild(final LinkConnection source) {
        // Links without a handler register with the owner as its packet listener and queue the
        // wakeup task. Slots are copied from the source only when isClosed() holds.
        if (this.handler == null) {
            this.owner.attach((PacketListener)this);
            this.owner.enqueue(this.wakeup);
        }
        this.assertNoParent();
        if (this.isClosed()) {
            copySlots(source, this);
            this.updateAndSchedule();
        }
    }

    void deliverPeer(final TrackedPeer peerInfo) {
        this.engine.setSink(peerInfo);
        this.updateAndSchedule();
    }

    @Override
    public boolean handle(final Connection2 target, final OctoBuffer buffer, final DataListener next) {
        boolean done = false;
        this.route.checkThread();
        if (this.handler == null) {
            Log2.logCoded("{%]cKS" + this, 5, "{%]lAT");
            applyStatus(40_025);
        } else if (this.isFinished() || this.owner.isReady()) {
            Log2.logCoded("{%]oIz" + this, 15, "{%]lAT");
        } else if (this.parentLink != null) {
            Log2.logCoded("{%]CCs" + this, 5, "{%]lAT");
        } else {
            this.clearCallbacks("{%]CwU");
            if (this.route == target) {
                next.onData(buffer, this);
                done = true;
            } else {
                this.parentLink = new LinkConnection(this, target);
                final Runnable task = new CompletionTask(this, next, buffer);
                if (target.submit(task)) {
                    this.applyStatus(40_036);
                    done = true;
                } else {
                    Log2.logCoded("{%]WEK" + this + "{%]msy" + target, 15, "{%]lAT");
                    this.parentLink = null;
                    this.applyStatus(40_036);
                }
            }
        }
        return done;
    }

    @Override
    public void onPacket(final PooledMessage message) {
        // A moved link passes the message to the last link in its parentLink chain, found by
        // walking until parentLink is null.
        if (this.parentLink != null) {
            LinkConnection last = this.parentLink;
            while (last.parentLink != null) {
                last = last.parentLink;
            }
            message.attach(last);
        } else {
            final OctoBuffer buffer = message.getView();
            // A message that does not equal the remote transport is recycled. When its buffer has
            // nothing more, the buffer is first cleared, given the owner's header and passed to
            // verifyDefault.
            if (!message.equals(this.remote.transport)) {
                if (!buffer.hasMore()) {
                    if (this.context.socketSettings.logEnabled) {
                        Log2.logDetailed("{%]lyF" + message + "{%]7lK", null, 15, "{%]lAT");
                    }
                    buffer.clear();
                    this.owner.writeHeader(buffer);
                    message.verifyDefault(buffer);
                }
                message.recycle();
            } else if (buffer.hasMore()) {
                if (this.context.socketSettings.logEnabled) {
                    Log2.logCoded("{%]Zec" + this, 15, "{%]lAT");
                }
                this.engine.clear();
                this.applyStatus(40_024);
            } else if (StatusCodes.isFailureCode(this.engine.size())) {
                if (this.context.socketSettings.logEnabled) {
                    Log2.logCoded("{%]lyF" + message + "{%]8na", 15, "{%]lAT");
                }
                buffer.clear();
                message.verifyDefault(buffer);
                message.recycle();
            } else {
                // A decode failure is logged and the packet dropped. On success the message is
                // recycled before the peer is fed to the engine.
                final TrackedPeer peerInfo;
                try {
                    peerInfo = this.codec.read(buffer, HostPort2.ANY, HostPort2.ANY);
                } catch (final ParseException2 e) {
                    if (this.context.socketSettings.logEnabled) {
                        Log2.logDetailed("{%]/0p" + this + "{%]Zce" + e, null, 15, "{%]lAT");
                    }
                    message.recycle();
                    return;
                }
                message.recycle();
                this.engine.setSink(peerInfo);
                this.updateAndSchedule();
            }
        }
    }

    private void sendPeer(final TrackedPeer peer) {
        // The shared buffer is reused for each send: it is cleared, given the owner header and the
        // encoded peer, then forwarded from offset 0 through the relay to the remote transport.
        this.buffer.clear();
        this.owner.writeHeader(this.buffer);
        this.codec.write(peer, this.buffer);
        this.owner.forward(this.relay, this.buffer, 0, this.remote.transport);
    }

    @Override
    public int write(final ByteSource buffer, final int length) {
        int written = 0;
        if (!this.isFinished() && !buffer.isDirect() && length != 0) {
            this.writeRequested = true;
            if (this.engine.isReady()) {
                written = this.engine.readBuffer(buffer, length);
            }
        }

        return written;
    }

    @Override
    public int read(final OctoBuffer buffer, final int maxRead) {
        int read = 0;
        if (this.isFinished()) {
            read = -1;
        } else {
            if (maxRead > 0) {
                this.readRequested = true;
            }
            if (this.eof) {
                read = -1;
            } else if (this.engine.isClosed()) {
                read = this.engine.readBuffer(buffer, maxRead);
                this.eof |= read == -1;
            }
        }

        return read;
    }

    @Override
    public int write(final byte[] next, final int offset, final int length) {
        int written = 0;
        if (!this.isFinished() && length != 0) {
            this.writeRequested = true;
            if (this.engine.isReady()) {
                written = this.engine.readBytes(next, offset, length);
            }
        }
        return written;
    }

    @Override
    public int available() {
        // A non-positive engine count is reported as 1024, so callers never see 0; for example, 0
        // gives 1024 and 300 gives 300.
        final int n = this.engine.available();
        return n <= 0 ? 1_024 : n;
    }

    @Override
    public ResolvableNode responseRoute() {
        return this.local;
    }

    @Override
    public ResolvableNode requestRoute() {
        return this.remote;
    }

    @Override
    public Node getLink() {
        return this.local;
    }

    @Override
    public Object get(final int keyCode, final Object context) {
        // Returns null once the link is finished.
        return this.isFinished() ? null : this.engine.getOrPut(keyCode, context);
    }

    @Override
    public void handlePeer(final TrackedPeer peer) {
        // With sendInThread set and a route other than the connection factory, encoding is
        // deferred to a CallbackTask on the factory; otherwise the peer is sent at once.
        if (this.context.socketSettings.sendInThread && this.route != this.context.connectionFactory) {
            this.context.connectionFactory.submit(new CallbackTask(this, peer));
        } else {
            this.sendPeer(peer);
        }
    }

    @Override
    public long currentTime() {
        return this.route.currentTime();
    }

    @Override
    protected void onCallbackChanged() {
        // run is scheduled at most once until it clears the flag. A trigger is any of: a read
        // callback while not closed or the engine isClosed(); a write callback while not closed or
        // the engine is ready; or a pending request while closed with engine size 10000.
        if (!this.scheduled) {
            final boolean closed = this.isClosed();
            if (this.readCallback != null && (!closed || this.engine.isClosed())
                    || this.writeCallback != null && (!closed || this.engine.isReady())
                    || this.pendingRequest != null && closed && this.engine.size() == 10_000) {
                this.scheduled = true;
                this.route.schedule(this);
            }
        }
    }

    public void run() {
        // The flag is cleared first so that callbacks fired below can schedule again. The pending
        // request field is cleared before sourceReady and handleResult are called on it.
        this.scheduled = false;
        if (this.isClosed()) {
            if (this.pendingRequest != null && this.engine.size() == 10_000) {
                final TransferSession request = this.pendingRequest;
                this.pendingRequest = null;
                request.sourceReady(this);
                request.handleResult(this);
            }
            this.fireCallbacks(this.engine.isClosed(), this.engine.isReady());
        } else {
            this.fireCallbacks(true, true);
        }
        this.onCallbackChanged();
    }


    public void flushOutput() {
        if (this.isClosed()) {
            this.engine.flush();
        }
    }

    @Override
    public void shutdown() {
        this.route.checkThread();
        this.readCallback = null;
        this.writeCallback = null;
        this.applyStatus(40_004);
    }

    @Override
    public PacketListener getFlow() {
        return this;
    }

    @Override
    public String toString() {
        return (this.isFinished() ? "{%]1hd" : "") + "{%]Bhm" + this.local + "{%]YVa" + this.remote;
    }

    @Override
    protected void onClose() {
        this.engine.flush();
    }

    @Override
    public Connection2 getStream() {
        return this.route;
    }

    private static void copySlots(final LinkConnection source, final LinkConnection target) {
        // Both arrays must be the same length, which the copy constructor guarantees. Each live
        // deadline, meaning any value other than Long.MAX_VALUE, is rescheduled on the target's
        // route, but only into target slots that are still empty.
        check(source.slots.length >= target.slots.length);
        verify(source.slots.length == target.slots.length);
        for (int i = 0; i < target.slots.length; ++i) {
            if (source.slots[i] != null) {
                final long deadline = source.slots[i].deadline;
                if (deadline != Long.MAX_VALUE && target.slots[i] == null) {
                    target.scheduleSlot(i, deadline);
                }
            }
        }
    }

    void cancelWakeup() {
        if (this.wakeup != null) {
            this.owner.cancel(this.wakeup);
        }
    }

    private void assertNoParent() {
        // Fails with a message naming both routes once the link has moved.
        if (this.parentLink != null) {
            check(false, this + "{%]tVz" + this.route + "{%]HvK" + this.parentLink.route);
        }
    }

    static Connection2 routeOf(final LinkConnection link) {
        return link.route;
    }

    static AbstractFrame ownerOf(final LinkConnection link) {
        return link.owner;
    }

    static ChannelOps engineOf(final LinkConnection link) {
        return link.engine;
    }

    static boolean applyStatusOf(final LinkConnection link, final int status) {
        return link.applyStatus(status);
    }

    static Runnable wakeupOf(final LinkConnection link) {
        return link.wakeup;
    }

    static void updateAndScheduleOf(final LinkConnection link) {
        link.updateAndSchedule();
    }

    static void startChildOf(final LinkConnection link, final LinkConnection source) {
        link.startChild(source);
    }

    static void sendPeer(final LinkConnection link, final TrackedPeer peer) {
        link.sendPeer(peer);
    }

    static LinkConnection parentLinkOf(final LinkConnection link) {
        return link.parentLink;
    }

    static PendingTask handlerOf(final LinkConnection link) {
        return link.handler;
    }

	private final PendingTask handler;
    /**
     * Copy of this link on another route; when set, this link no longer handles packets itself.
     */
    private LinkConnection parentLink;
    private WriteBuffer sink;
    private boolean eof = false;
    private final PacketBuffer relay;
    private final ChannelOps engine;
    private final Runnable wakeup = new SocketCompletedListener(this);
    private final Connection2 route;
    private final OctoBuffer buffer;
    private final SocketSystem context;
    private final OctostreamAddress local;
    private final OctostreamAddress remote;
    private final Negotiator codec;
    /**
     * Indexed by engine step and grown by scheduleSlot.
     */
    private TimeoutTimer[] slots;
    private boolean scheduled = false;
    private boolean readRequested;
    private boolean writeRequested;
    /**
     * Holds 10005 for a link built by the main constructor, and the engine size at copy time for a
     * copy; onStop compares it with 10002.
     */
    private final int initialSize;
    private TransferSession pendingRequest;
    private final AbstractFrame owner;
}
