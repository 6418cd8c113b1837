/*
 * Picks the handler for each session the peer opens. Type "dalvik" gets a DalvikSession that
 * shares the owner's executor and shutdown registry. Any other type is logged and given a
 * RejectedSession. The map argument is not read.
 */
package prirono.platform.android.dalvik;

import prirono.ConfigFactory2;
import prirono.NodeListener;
import prirono.XmlElementHandler;
import prirono.collection.util.MapCollection;

public class SessionFactory implements ConfigFactory2
{
    final DalvikClient owner;
    public NodeListener create(String sessionType, MapCollection p)
    {
        XmlElementHandler result;
        if (sessionType.equals("dalvik"))
        {
            result = new DalvikSession(SessionFactory.this.owner, DalvikClient.getSessionContext(SessionFactory.this.owner), DalvikClient.getShutdownRegistry(SessionFactory.this.owner));
        }
        else
        {
            DalvikClient.getMessageListener(SessionFactory.this.owner).log("[{%]B4B] Client is trying to open unknown session type: " + sessionType);
            result = new RejectedSession(SessionFactory.this.owner, DalvikClient.getSessionContext(SessionFactory.this.owner));
        }
        return result;
    }


    SessionFactory(DalvikClient owner){this.owner = owner;}
}
