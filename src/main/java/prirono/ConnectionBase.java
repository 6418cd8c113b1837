/*
 * Base class for a connection that keeps up to four handlers (accept, connect, read, write) and a
 * flags bitmask recording which are registered, and tells the subclass through onFlagsChanged
 * whenever that mask changes. Readiness is set separately through setInterest, and runHandlers
 * calls each registered handler whose bit is set in interest. A read or write handler is dropped
 * after its call unless, during that call, it reports its bit through markChanged or a different
 * handler is installed. After reset or abort, handlers and flags are cleared and later read or
 * write registrations are ignored.
 */
package prirono;

public abstract class ConnectionBase implements Connectable, Token
{
    public ConnectionBase(Connection2 config)
    {
        this.config = config;
    }

    /**
     * Starts from toString, then the flags and interest masks, then one line for each handler that
     * is not null.
     */
    public final String toDebugString()
    {
        prirono.util.TextBuilder builder = new prirono.util.TextBuilder(
            this + "\n" +
            "{%]xvo" + flags +
            "{%]yQt" + interest);

        if (readHandler != null)
        {
            builder
                .appendText("\nreadHandler: ")
                .appendObject(readHandler);
        }

        if (writeHandler != null)
        {
            builder
                .appendText("\nwriteHandler: ")
                .appendObject(writeHandler);
        }

        if (acceptHandler != null)
        {
            builder
                .appendText("\nacceptHandler: ")
                .appendObject(acceptHandler);
        }

        if (connectHandler != null)
        {
            builder
                .appendText("\nconnectHandler: ")
                .appendObject(connectHandler);
        }

        return builder.toString();
    }

    /**
     * Logs only when a specific handler is named, it differs from the registered one and a handler
     * is actually registered; a null desired value skips the check, so callers can remove whatever
     * is registered.
     */
    private void warnReplace(Object value, Object desired, String code)
    {
        if (desired != null && value != desired)
        {
            if (value != null)
            {
                Log2.logAt(
                    "{%]xIS" + desired +
                    "{%]utH" + code +
                    "{%]Eoe" + value, 138, "{%]LoT");
            }
        }
    }

    /**
     * Returns false and does nothing when no handler bit is set; otherwise it logs the state and
     * message, then resets, which also closes the object for later read and write registrations.
     */
    public final boolean abort(String msg)
    {
        boolean aborted;

        if (flags == 0)
        {
            aborted = false;
        }
        else
        {
            Log2.logAt(toDebugString(), 15, "{%]LoT");
            Log2.logAt("{%]nsr" + msg + "{%]R27", 5, "{%]LoT");

            reset();

            aborted = true;
        }

        return aborted;
    }

    /**
     * Notifies only on a real change, so registering the same handler twice does not call
     * onFlagsChanged again.
     */
    private void setFlags(int flags)
    {
        if (flags != this.flags)
        {
            this.flags = flags;

            onFlagsChanged(flags);
        }
    }

    /**
     * Interest is the readiness mask that runHandlers tests; it is separate from flags, which only
     * records registrations.
     */
    public final void setInterest(int interest)
    {
        this.interest = interest;
    }

    /**
     * The handler argument is only used for the mismatch warning; the connect handler and
     * CONNECTING bit are always cleared.
     */
    public final void finishConnect(Runnable handler)
    {
        warnReplace(connectHandler, handler, "connect");

        connectHandler = null;

        setFlags(flags & ~CONNECTING);
    }

    /**
     * Unlike the read and write setters, this is not skipped after reset.
     */
    public final void setAcceptHandler(Runnable handler)
    {
        warnOverwrite(acceptHandler, handler, "accepting");

        acceptHandler = handler;

        setFlags(flags | ACCEPTING);
    }

    public final void removeWriteHandler(Stoppable handler)
    {
        warnReplace(writeHandler, handler, "writing");

        writeHandler = null;

        setFlags(flags & ~WRITING);
    }

    public final int getInterest()
    {
        return interest;
    }

    /**
     * Handlers run in a fixed order (accept, connect, read, write), each only if registered and
     * its bit is in interest. With interest 12 (READING | WRITING) only the read and write
     * handlers run.
     */
    public final void runHandlers()
    {
        if (acceptHandler != null && (interest & ACCEPTING) != 0)
            acceptHandler.run();

        if (connectHandler != null &&
            (interest & CONNECTING) != 0)
        {
            connectHandler.run();
        }

        if (readHandler != null && (interest & READING) != 0)
        {
            Callback2 handler = readHandler;

            // Cleared before each call so that only markChanged calls made by this handler count.
            changeFlags = 0;

            handler.onReady2();

            // The handler is dropped only if it neither marked READING nor was replaced or removed
            // during its call; a handler that wants another call must mark the bit.
            if ((changeFlags & READING) == 0 && readHandler == handler)
            {
                Log2.logAt(
                    handler +
                    "{%]bxE" + changeFlags +
                    "{%]Vx5", 5, "{%]LoT");

                readHandler = null;
            }
        }

        if (writeHandler != null && (interest & WRITING) != 0)
        {
            Stoppable handler = writeHandler;

            // Same rule as for reading, applied to the WRITING bit.
            changeFlags = 0;

            handler.stop();

            if ((changeFlags & WRITING) == 0 && writeHandler == handler)
            {
                Log2.logAt(
                    handler +
                    "{%]fb0" + changeFlags +
                    "{%]Vx5", 5, "{%]LoT");

                writeHandler = null;
            }
        }
    }

    /**
     * Logs when registering would replace a different, non-null handler; the new handler is
     * installed anyway.
     */
    private void warnOverwrite(Object existing, Object desired, String code)
    {
        if (existing != null && existing != desired)
        {
            Log2.logAt(
                existing +
                "{%]n0U" + code +
                "{%]osd" + desired, 5, "{%]LoT");
        }
    }

    /**
     * Nothing in this class clears closed again, so a reset connection stays closed.
     */
    public final void reset()
    {
        closed = true;

        acceptHandler = null;
        connectHandler = null;
        readHandler = null;
        writeHandler = null;

        flags = 0;

        // Called even if flags were already 0, unlike setFlags.
        onFlagsChanged(0);
    }

    protected abstract void onFlagsChanged(int flags);

    public final void removeReadHandler(Callback2 handler)
    {
        warnReplace(readHandler, handler, "reading");

        readHandler = null;

        setFlags(flags & ~READING);
    }

    public final void setConnectHandler(Runnable handler)
    {
        warnOverwrite(connectHandler, handler, "connect");

        connectHandler = handler;

        setFlags(flags | CONNECTING);
    }

    public final void setWriteHandler(Stoppable handler)
    {
        // After reset this is ignored and the WRITING bit stays clear.
        if (!closed)
        {
            warnOverwrite(writeHandler, handler, "writing");

            writeHandler = handler;

            setFlags(flags | WRITING);
        }
    }

    /**
     * Bits accumulate with OR until runHandlers clears them before the next handler call.
     */
    public final void markChanged(int flags)
    {
        changeFlags |= flags;
    }

    public final void setReadHandler(Callback2 handler)
    {
        // After reset this is ignored and the READING bit stays clear.
        if (!closed)
        {
            warnOverwrite(readHandler, handler, "reading");

            readHandler = handler;

            setFlags(flags | READING);
        }
    }

    public final boolean isWriting()
    {
        return (flags & WRITING) != 0;
    }

    public final int getFlags()
    {
        return flags;
    }

    @Override
    public Connection2 getConfig()
    {
        return config;
    }

    public final boolean isReading()
    {
        return (flags & READING) != 0;
    }

    /**
     * The four bits are 1, 2, 4 and 8, so any set of them fits in one int for both flags and
     * interest.
     */
    public static final int ACCEPTING = 1;
    public static final int CONNECTING = 1 << 1;
    public static final int READING = 1 << 2;
    public static final int WRITING = 1 << 3;

    private final Connection2 config;
    private Callback2 readHandler = null;
    private Stoppable writeHandler = null;
    private Runnable acceptHandler = null;
    private Runnable connectHandler = null;
    private int interest = 0;
    private int flags = 0;
    private boolean closed = false;
    /**
     * Bits reported through markChanged during the current handler call in runHandlers.
     */
    private int changeFlags;
}
