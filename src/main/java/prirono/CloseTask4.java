/*
 * When run, sends a close element carrying this id to the channel manager, but only if the owner
 * has already sent its open.
 */
package prirono;

import prirono.util.xml.XmlNode;

public class CloseTask4 implements Runnable {
    public void run() {
        if (XmlChannel.isOpenSent(owner))
            connection.dispatch(new XmlNode("e").setAttribute("id", ""
                    + id).setAttribute("cmd", "close"));

    }

    CloseTask4(XmlChannel owner, ChannelManager connection,
            String id) {
        this.owner = owner;
        this.connection = connection;
        this.id = id;
    }

    final XmlChannel owner;
    private final ChannelManager connection;
    private final String id;
}
