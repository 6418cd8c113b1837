/*
 * Adapts a SessionFactory2 to ConnectionFactory5: read, write and getName are forwarded unchanged,
 * and each StreamControl created by the wrapped factory is wrapped in a BufferedStream.
 */
package prirono;

public class PacketFactoryAdapter implements ConnectionFactory5
{
    private final SessionFactory2 source;

    @Override
    public void write(TrackedPeer data, prirono.util.OctoBuffer buffer)
    {
        source.write(data, buffer);
    }

    PacketFactoryAdapter(SessionFactory2 factory)
    {
        this.source = factory;
    }

    @Override
    public ChannelOps create(
        PacketSink destination,
        String name,
        LogOptions options,
        short flags)
    {
        return new BufferedStream(
            source.create(destination, name, options, flags));
    }

    @Override
    public TrackedPeer read(
        prirono.util.ByteSource input,
        HostPort2 source,
        HostPort2 destination)
        throws prirono.util.ParseException2
    {
        // this.source is needed because the parameter named source hides the field.
        return this.source.read(input, source, destination);
    }

    @Override
    public String getName()
    {
        return source.getName();
    }
}
