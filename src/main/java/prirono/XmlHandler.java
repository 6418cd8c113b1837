package prirono;

import prirono.util.xml.XmlNode;

/**
 * One session of a ChannelManager, keyed by its id: gets the peer's messages for that id, and
 * the problem with which the manager closes all its sessions.
 */
public interface XmlHandler extends TaskQueue2 {
	void handleMessage(XmlNode node);

	void sendClose(Problem2 problem);
}
