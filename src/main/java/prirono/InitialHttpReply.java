/*
 * Casts the ConfigBase setting named "InitialHttpReply" to this type; getXmlRoot performs that
 * same lookup, so a setting of another type makes it throw ClassCastException.
 */
package prirono;

import prirono.util.xml.XmlElement2;

public final class InitialHttpReply
{
    public final ServerAddressSet payload = null;

    public static InitialHttpReply fromStore(final ConfigBase map)
    {
        return (InitialHttpReply) map.getSetting("InitialHttpReply");
    }

    public static XmlElement2 getXmlRoot(final ConfigBase map)
    {
        InitialHttpReply.fromStore(map);
        return null;
    }
}
