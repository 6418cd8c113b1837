package prirono;

import prirono.util.OctoBuffer;
import prirono.util.Tasks;

/**
 * Reads an HTTP response from the session with HeaderParser. The reader is registered on the
 * session and attached to this task.
 */
public final class SessionTask3 extends AbstractTimedTask {
    private final IntCallback callback;
    private final OctoBuffer buffer= new OctoBuffer();
    private final Session3 session;
    private final HeaderParser parser;
    private final boolean flag;
    private final Callback2 reader= new ReadTask(this);

    @Override
    protected void onReady() {
        // The handler is set before the pairing of the session with the same reader is queued to
        // run when this task finishes.
        session.setReadyHandler(reader);
        enqueue(Tasks.pairRunnable(session, reader));
    }

    public SessionTask3(Session3 session, 
        boolean a, 
        boolean b, 
        boolean flag, 
        int limit, 
        boolean hideErrors, 
        IntCallback callback) 
    {
        super(session.getConfig());
        this.session= session;
        this.parser= new HeaderParser(a, b, limit, hideErrors);
        this.flag= flag;
        this.callback= callback;
        enqueue(session);
    }

    static HeaderParser parserOf(SessionTask3 z) {
        return z.parser;
    }

    static boolean flagOf(SessionTask3 z) {
        return z.flag;
    }

    static IntCallback callbackOf(SessionTask3 z) {
        return z.callback;
    }

    public SessionTask3(
            Session3 session,
            boolean eof,
            boolean chunked,
            boolean flag,
            int limit,
            IntCallback callback) {
        // hideErrors defaults to false.
        this(
                session,
                eof,
                chunked,
                flag,
                limit,
                false,
                callback);
    }

    public SessionTask3(
            Session3 session,
            boolean eof,
            boolean chunked,
            boolean flag,
            int limit) {
        // No callback, and hideErrors is false.
        this(
                session,
                eof,
                chunked,
                flag,
                limit,
                false,
                null);
    }

    static OctoBuffer bufferOf(SessionTask3 z) {
        return z.buffer;
    }

    static boolean isAcceptable(SessionTask3 z, int a) {
        return z.applyStatus(a);
    }

    public SessionTask3(Session3 session, boolean a, boolean b, boolean c) {
        // limit 4194304 is 4 * 1024 * 1024. No callback, and hideErrors is false.
        this(session, a, b, c, 4194304, false, null);
    }

    public boolean hasReader() {
        return parser.hasReader();
    }

    public HttpResponse getResult() {
        return parser.getResult();
    }

    static Session3 sessionOf(SessionTask3 z) {
        return z.session;
    }
}
