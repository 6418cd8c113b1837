package prirono.platform.android.dalvik;

import prirono.Connection2;
import prirono.XmlElementHandler;
import prirono.util.ParseException2;
import prirono.util.xml.XmlNode;

/**
 * This is a dummy handler, to which all unknown connections are sent.
 */
public final class RejectedSession extends XmlElementHandler
{
    final DalvikClient owner;

    public RejectedSession(DalvikClient owner, Connection2 session)
    {
        super(session);
        this.owner = owner;
        // Status 40104 is applied at construction, so an unknown session type gets it before any
        // message. Incoming nodes are ignored.
        applyStatus(40104);
    }

    protected void parseNode(XmlNode node) throws ParseException2 {}
}
