/*
 * Packet that carries nothing: header flags, priority and the count returned by writeTo are all
 * zero, and writeTo does not touch the destination.
 */
package prirono;

public final class ZeroSource implements Packet
{
    @Override
    public final int getHeaderFlags()
    {
        return 0;
    }

    @Override
    public final int writeTo(prirono.util.ByteBuffer2 dest, long seq)
    {
        return 0;
    }

    @Override
    public final short getPriority()
    {
        return 0;
    }
}
