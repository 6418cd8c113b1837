/*
 * Moves bytes from a source channel into an OctoBuffer, with minBytes and maxBytes bounds and a
 * SendLoop as the callback. When the controller becomes ready, it primes the pump and, if still
 * running, binds the source to the pump. Package-level static accessors expose the buffer, source
 * and limits to other classes in the package.
 */
package prirono;

/**
 * Pumps data from a source channel into a buffer.
 */
public class FlowController
    extends ListenerRegistry
{
    /**
     * Built at field initialisation with this, before the constructor body assigns source and
     * buffer.
     */
    private final Callback2 pump = new SendLoop(this);
    private final ByteChannel source;
    private prirono.util.OctoBuffer buffer;
    private int minBytes;
    private int maxBytes;
  
    protected void onReset()
    {
    }

    @Override
    protected final void onReady() {
        pump.onReady2();
        // onReady2 may end the controller, so binding happens only if it is still running.
        if (isRunning())
            bind(source, pump);
    }
  
    public FlowController(ByteChannel source, prirono.util.OctoBuffer buffer, int minBytes, int maxBytes)
    {
        super(source.getConfig());
        // Invariant minBytes <= maxBytes; the static setters below do not recheck it.
        Assert.check(minBytes <= maxBytes);
        this.source = source;
        this.buffer = buffer;
        this.minBytes = minBytes;
        this.maxBytes = maxBytes;
        attach(source);        
    }

    public FlowController(ByteChannel source, int bufferSize)
    {
        // The initial buffer capacity is capped at 64, while both limits equal bufferSize. With
        // bufferSize 1000 you get a 64-byte buffer and limits 1000/1000. With bufferSize 20 you
        // get a 20-byte buffer.
        this(source, new prirono.util.OctoBuffer(bufferSize<64?bufferSize:64), bufferSize, bufferSize);
    }

    public FlowController(ByteChannel source, int bufferSize, int targetSize)
    {
        // The buffer is sized to targetSize, with min bufferSize and max targetSize, so the assert
        // requires bufferSize <= targetSize.
        this(source, new prirono.util.OctoBuffer(targetSize), bufferSize, targetSize);
    }

    static int getMaxBytes(FlowController send)
    {
        return send.maxBytes;
    }

    static prirono.util.OctoBuffer getBuffer(FlowController send)
    {
        return send.buffer;
    }

    static void setMaxBytes(FlowController send, int size)
    {
        send.maxBytes = size;
    }

    static int getMinBytes(FlowController send)
    {
        return send.minBytes;
    }

    static void setMinBytes(FlowController send, int minBytes)
    {
        send.minBytes = minBytes;
    }

    public final prirono.util.OctoBuffer getBufferSpace()
    {
        return this.buffer;
    }

    static ByteChannel getSource(FlowController send)
    {
        return send.source;
    }

    static boolean canSend(FlowController send, int amount)
    {
        return send.applyStatus(amount);
    }
}
