/*
 * Sends an "e" element with cmd="shutdownclient" on its DalvikSession; each DalvikSession queues
 * one of these on the shutdown registry.
 */
package prirono.platform.android.dalvik;

import prirono.util.xml.XmlNode;

public class ShutdownCommandSender implements Runnable
{
    final DalvikSession session;

    ShutdownCommandSender(DalvikSession session) {this.session = session;}
    public void run()
    {
        final XmlNode command = new XmlNode("e").setAttribute("cmd", "shutdownclient");
        session.send(command);
    }
}
