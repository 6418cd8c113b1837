/*
 * Forwards XML commands to the session's connection, each stamped with the session id; a cmd of
 * "close" instead fails the session with a local error.
 */
package prirono;

import prirono.util.xml.XmlNode;

public class CommandResponseHandler implements XmlConsumer
{
	final RemoteSession owner;

	CommandResponseHandler(RemoteSession session)
	{
		owner = session;
	}

	@Override
	public void accept(XmlNode xml)
	{
		if ("close".equals(xml.getAttributeOrDefault("cmd", (String)null)))
		{
			owner.fail(ProtocolErrors.localError("{%]bcE"));
		}
		else
		{
			xml.setAttribute("id", "" + RemoteSession.getId(owner));
			RemoteSession.getConnection(owner).dispatch(xml);
		}
	}
}
