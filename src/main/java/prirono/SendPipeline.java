package prirono;

import java.util.ArrayList;
import prirono.util.ByteSource;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;

/**
 * Reads HTTP messages from a session. The bytes that arrive are kept in a buffer, from which an
 * HttpResponseParser takes each header and then the body that the header announces. Requests
 * (HttpRequestHeader) or responses (HttpResponse) are read, as the first flag says.
 *
 * Callbacks registered on the pipeline are told in turn: the first one (the current one) each
 * time there is something to read, and one that unregisters hands on to the next (DrainTask). The
 * session's read callback is set only while someone waits and nothing is buffered.
 *
 * getState: 0 a header can be read or is awaited, 1 inside a body, 2 the session ended between
 * messages, 3 a malformed message or an end in the middle of one.
 *
 * start2 hands the session on with the bytes read past the message, and ends the pipeline with
 * 40001. Any other end (a timeout, 40105, or a failure of the session) closes the session.
 */
public final class SendPipeline extends ListenerRegistry implements ByteChannel {
    private final Session3 channel;
    private final boolean noBodyWithoutLength;
    private final OctoBuffer input = new OctoBuffer();
    private final HttpResponseParser parser;
    private final ArrayList<Callback2> consumers = new ArrayList<Callback2>();
    private final Callback2 readCallback = new Callback2() {
        @Override
        public void onReady2() {
            // Taken off first: DrainTask sets it again while someone still waits.
            channel.setWriteHandler(this);
            fill();
            new DrainTask(SendPipeline.this).run();
        }

        @Override
        public String toString() {
            return "read " + SendPipeline.this;
        }
    };
    private final Runnable drainTask = new DrainTask(this);
    private TrailerSink pendingHeader;
    private boolean pending;
    private boolean ended;
    private boolean malformed;
    private boolean handedOn;

    /**
     * @param requests whether requests are read (else responses)
     * @param maxHeader the largest header accepted, in bytes
     * @param noBodyWithoutLength whether a message without a length has no body, as requests
     */
    public SendPipeline(Session3 channel, boolean requests, int maxHeader, boolean noBodyWithoutLength) {
        super(channel.getConfig());
        this.channel = channel;
        this.noBodyWithoutLength = noBodyWithoutLength;
        this.parser = new HttpResponseParser(input, requests, maxHeader);
        // The pipeline ends with the session.
        enqueue((SslChannel) channel);
    }

    // ---- feeding ----

    /**
     * Takes bytes already read from the session, ahead of what it will deliver.
     */
    public int write(ByteSource data) {
        return input.appendAll(data);
    }

    /**
     * The unread input becomes the given bytes; null drops it.
     */
    public void setBuffer(OctoBuffer buffer) {
        input.clear();
        if (buffer != null)
            input.appendAll(buffer);
    }

    /**
     * Reads the body of a request whose header was read elsewhere.
     */
    public void attachRequest(HttpRequestHeader request) {
        parser.tryStart(request);
    }

    /**
     * Reads what the session has now. Returns the count read, or -1 at the end of the session.
     */
    private int fillOnce() {
        if (ended || handedOn)
            return -1;
        int n = channel.read(input, 65536);
        if (n < 0)
            ended = true;
        return n;
    }

    private void fill() {
        // Up to 256 KiB per readiness, so a consumer that does not read holds the session back.
        for (int total = 0; total < 262144; ) {
            int n = fillOnce();
            if (n <= 0)
                break;
            total += n;
        }
    }

    // ---- headers ----

    private TrailerSink parseHeader(boolean noBody) {
        if (pendingHeader == null && !malformed && parser.getState() == 0 && input.available() > 0) {
            try {
                pendingHeader = parser.readHeader(noBodyWithoutLength || noBody);
            } catch (ParseException2 e) {
                Log2.log(e, this + ": bad header", 12, "{%]ZSx");
                malformed = true;
            }
            if (pendingHeader != null)
                cancelPendingTask();
        }
        return pendingHeader;
    }

    private TrailerSink nextHeader(boolean noBody) {
        TrailerSink header = parseHeader(noBody);
        while (header == null && !malformed && parser.getState() == 0 && fillOnce() > 0)
            header = parseHeader(noBody);
        pendingHeader = null;
        return header;
    }

    /**
     * The next request or response header, or null while it is incomplete.
     */
    public Object readNow() {
        return nextHeader(false);
    }

    /**
     * The next header, or null while it is incomplete. With noBody the message has no body, as
     * the answer to a HEAD request.
     */
    public Object read(boolean noBody) {
        return nextHeader(noBody);
    }

    /**
     * Whether a whole header is already at hand.
     */
    public boolean isCompleted() {
        return parseHeader(false) != null;
    }

    public int getState() {
        if (malformed)
            return 3;
        if (pendingHeader != null)
            return 0;
        if (parser.getState() != 0)
            return ended && parser.getState() == 1 && input.available() == 0 ? 2 : 1;
        if (ended)
            return input.available() == 0 ? 2 : 3;
        return 0;
    }

    // ---- bodies ----

    @Override
    public int read(OctoBuffer buffer) {
        return read(buffer, 65536);
    }

    /**
     * Reads body bytes. Returns 0 when none are there yet, and -1 at the end of the body (the
     * next header may then be read) or when no body is being read.
     */
    @Override
    public int read(OctoBuffer buffer, int maxBytes) {
        while (!malformed && parser.getState() != 0) {
            int n;
            try {
                n = parser.readBody(buffer, maxBytes);
            } catch (ParseException2 e) {
                Log2.log(e, this + ": bad body", 12, "{%]ZSx");
                malformed = true;
                break;
            }
            if (n != 0 || maxBytes == 0)
                return n;
            if (fillOnce() > 0)
                continue;
            if (!ended)
                return 0;
            // The end of the session ends a body read up to it; any other body is cut short.
            if (parser.getState() != 1)
                malformed = true;
            return -1;
        }
        return -1;
    }

    public int writeTo(OctoBuffer buffer, int maxBytes) {
        return read(buffer, maxBytes);
    }

    /**
     * Whether a read would give something now: buffered bytes, a header or an end.
     */
    public boolean isReadable() {
        return hasInput();
    }

    private boolean hasInput() {
        return input.available() > 0 || pendingHeader != null || ended || malformed;
    }

    // ---- callbacks ----

    public void register(Callback2 callback) {
        if (!consumers.contains(callback))
            consumers.add(callback);
        postDrain();
    }

    public void unregister(Callback2 callback) {
        consumers.remove(callback);
    }

    public void addReadListener(Callback2 callback) {
        register(callback);
    }

    public void removeReadListener(Callback2 callback) {
        unregister(callback);
    }

    /** null clears every callback. */
    public void setReadyCallback(Callback2 callback) {
        setReadyHandler(callback);
    }

    /** Takes the callback off (null: every one). */
    public void setWriteCallback(Callback2 callback) {
        setWriteHandler(callback);
    }

    @Override
    public void setReadyHandler(Callback2 handler) {
        if (handler == null)
            consumers.clear();
        else
            register(handler);
    }

    @Override
    public void setWriteHandler(Callback2 handler) {
        if (handler == null)
            consumers.clear();
        else
            unregister(handler);
    }

    @Override
    public boolean isReading() {
        return !consumers.isEmpty();
    }

    private void postDrain() {
        if (!pending && !isClosed(this)) {
            pending = true;
            scheduler.execute(drainTask);
        }
    }

    // ---- lifetime ----

    /** The reading starts; bytes already given are handled first. */
    @Override
    protected void onReady() {
        postDrain();
    }

    public void setTimeout(int ms) {
        scheduleAfter(ms);
    }

    public boolean isBusy() {
        return !isClosed(this);
    }

    /**
     * Hands the session on and ends the pipeline with 40001. The bytes read past the message go
     * into extra when it is given; else the session returned delivers them first.
     */
    public Session3 start2(OctoBuffer extra) {
        handedOn = true;
        channel.setWriteHandler(readCallback);
        consumers.clear();
        Session3 result = channel;
        if (extra != null)
            extra.appendAll(input);
        else if (input.available() > 0)
            result = new Remainder(channel, input);
        applyStatus(40001);
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        channel.setWriteHandler(readCallback);
        consumers.clear();
        if (!handedOn)
            channel.shutdown();
    }

    /** Takes back a task given to enqueue. */
    public boolean removeCallback(Runnable task) {
        return cancel(task);
    }

    /** Ends the pipeline and closes the session. */
    public void close() {
        shutdown();
    }

    public int getStatusCode() {
        return getCode();
    }

    public String describeState() {
        return getMessage() + " state " + getState() + ", " + input.available() + " bytes buffered";
    }

    /** The peer of the session. */
    public Node getStream() {
        return channel.getRemoteNode();
    }

    @Override
    public String toString() {
        return "http reader on " + channel;
    }

    // ---- DrainTask ----

    static void setPending(SendPipeline p, boolean pending) {
        p.pending = pending;
    }

    static Callback2 getCurrent(SendPipeline p) {
        return p.consumers.isEmpty() ? null : p.consumers.get(0);
    }

    /** Tells the current callback if there is something for it; true if it then went away. */
    static boolean writeCurrent(SendPipeline p) {
        Callback2 current = getCurrent(p);
        if (!p.hasInput())
            return false;
        current.onReady2();
        return getCurrent(p) != current;
    }

    static boolean advance(SendPipeline p) {
        return getCurrent(p) != null && !isClosed(p);
    }

    static boolean isClosed(SendPipeline p) {
        return p.handedOn || p.isFinished();
    }

    static Session3 getChannel(SendPipeline p) {
        return p.channel;
    }

    static Callback2 getReadCallback(SendPipeline p) {
        return p.readCallback;
    }

    /**
     * A session that first delivers bytes read from it before, then reads on from the session.
     */
    private static final class Remainder implements Session3 {
        private final Session3 session;
        private final OctoBuffer rest;

        Remainder(Session3 session, OctoBuffer rest) {
            this.session = session;
            this.rest = new OctoBuffer(rest.available());
            this.rest.appendAll(rest);
        }

        @Override
        public int read(OctoBuffer buffer) {
            return read(buffer, 65536);
        }

        @Override
        public int read(OctoBuffer buffer, int maxBytes) {
            if (rest.available() > 0)
                return buffer.appendN(rest, Math.min(maxBytes, rest.available()));
            return session.read(buffer, maxBytes);
        }

        @Override
        public int available() {
            return rest.available() + session.available();
        }

        /** The session tells of new bytes; those kept here are told of at once, on the executor. */
        @Override
        public void setReadyHandler(final Callback2 handler) {
            session.setReadyHandler(handler);
            if (handler != null && rest.available() > 0) {
                session.getConfig().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (rest.available() > 0)
                            handler.onReady2();
                    }
                });
            }
        }

        @Override
        public void setWriteHandler(Callback2 handler) {
            session.setWriteHandler(handler);
        }

        @Override
        public boolean isReading() {
            return session.isReading();
        }

        /**
         * Moved to another executor, the session arrives there as a new one; the bytes kept here
         * go along in front of it.
         */
        @Override
        public boolean handle(Connection2 target, OctoBuffer data, final DataListener listener) {
            if (target == session.getConfig()) {
                listener.handle(data, this);
                return true;
            }
            return session.handle(target, data, new DataListener() {
                @Override
                public void onData(OctoBuffer d, Session3 moved) {
                    listener.onData(d, rest.available() > 0 ? new Remainder(moved, rest) : moved);
                }
            });
        }

        @Override
        public int write(ByteSource data) {
            return session.write(data);
        }

        @Override
        public int write(ByteSource data, int maxBytes) {
            return session.write(data, maxBytes);
        }

        @Override
        public int write(byte[] bytes, int offset, int length) {
            return session.write(bytes, offset, length);
        }

        @Override
        public void flush() {
            session.flush();
        }

        @Override
        public void addListener(Stoppable listener) {
            session.addListener(listener);
        }

        @Override
        public void removeListener(Stoppable listener) {
            session.removeListener(listener);
        }

        @Override
        public boolean isSecure() {
            return session.isSecure();
        }

        @Override
        public ResolvableNode responseRoute() {
            return session.responseRoute();
        }

        @Override
        public ResolvableNode requestRoute() {
            return session.requestRoute();
        }

        @Override
        public Connection2 getConfig() {
            return session.getConfig();
        }

        @Override
        public Object get(int key, Object value) {
            return session.get(key, value);
        }

        @Override
        public String getChannelName() {
            return session.getChannelName();
        }

        @Override
        public int getChannelIndex() {
            return session.getChannelIndex();
        }

        @Override
        public boolean enqueue(Runnable task) {
            return session.enqueue(task);
        }

        @Override
        public boolean cancel(Runnable task) {
            return session.cancel(task);
        }

        @Override
        public void shutdown() {
            session.shutdown();
        }

        @Override
        public int getCode() {
            return session.getCode();
        }

        @Override
        public String getMessage() {
            return session.getMessage();
        }

        @Override
        public boolean isReady() {
            return session.isReady();
        }

        @Override
        public boolean isClosed() {
            return session.isClosed();
        }

        @Override
        public String toString() {
            return session + " +" + rest.available();
        }
    }
}
