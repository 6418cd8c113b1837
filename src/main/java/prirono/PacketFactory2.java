/*
 * Session factory registered under the name rpacket3 that creates ReceiverSession objects and
 * reads and writes packets through DataPacket with format tag 3. read and write use the same tag,
 * so packets written here parse back through read.
 */
package prirono;

public class PacketFactory2 implements SessionFactory2
{
    @Override
    public StreamControl create(
        PacketSink destination,
        String name,
        LogOptions options,
        short flags)
    {
        return new ReceiverSession(destination, name, options, flags);
    }

    @Override
    public void write(TrackedPeer data, prirono.util.OctoBuffer buffer)
    {
        // The cast throws ClassCastException for any TrackedPeer that is not a DataPacket.
        DataPacket.write((short)3, (DataPacket)data, buffer);
    }

    PacketFactory2()
    {
    }

    @Override
    public String getName()
    {
        return "rpacket3";
    }

    @Override
    public TrackedPeer read(
        prirono.util.ByteSource input,
        HostPort2 source,
        HostPort2 destination)
        throws prirono.util.ParseException2
    {
        return DataPacket.read((short)3, input, source, destination);
    }
}
