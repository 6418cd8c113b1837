package prirono;

import prirono.util.xml.XmlNode;

/**
 * The directory request of a DirectoryUpdater: the XML answer is handed to the updater, which
 * attaches the nodes it names to its entries. An answer without a document fails the request.
 */
final class ServerInfoHandler extends XmlResponseHandler
{
	private final DirectoryUpdater updater;

	ServerInfoHandler(DirectoryUpdater updater, ConnectionContext context, String tag, ServerAddressSet servers, HttpRequestHeader request)
	{
		super(context, tag, servers, request);
		this.updater = updater;
	}

	@Override
	protected int handleXml(AbstractRequest conn, XmlNode xml)
	{
		if (xml == null)
			return 40104;
		DirectoryUpdater.applyNode(updater, xml);
		return 40001;
	}
}
