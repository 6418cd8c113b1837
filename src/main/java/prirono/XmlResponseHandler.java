/*
 * Checks HTTP responses that should carry XML. A 200 response with an XML content type has its
 * body parsed; the result goes to handleXml and is kept in xml only when handleXml returns 40001.
 * A 404 records its status line and passes null to handleXml. Other codes fail with 40104.
 * onStateChange turns 40001 without xml into 40003.
 */
package prirono;

import prirono.util.ParseException2;
import prirono.util.PropertyDump;
import prirono.util.xml.XmlContext;
import prirono.util.xml.XmlNode;

public class XmlResponseHandler extends MediaSource
{
	public XmlNode xml;
	public String errorMessage;

	@Override
	protected final int checkResponse(AbstractRequest conn, HttpResponse httpResponse)
	{
		XmlNode result = null;
		int statusCode = httpResponse.getStatusCode();
		switch (statusCode)
		{
		case 200:
			{
				String contentType = httpResponse.getContext();
				String contentTypeMsg = contentType == null ? "(no content type)" : PropertyDump.sanitize(contentType);
				// A missing content type becomes "(no content type)", which fails this test.
				if (!isXmlContentType(contentTypeMsg))
				{
					onError(conn, "{%]FEz" + contentTypeMsg);
					return 40104;
				}
				// A finished request returns 40001 without parsing.
				if (conn.isDone())
				{
					return 40001;
				}
				try
				{
					result = XmlContext.parse(httpResponse.bodyText());
				}
				catch (ParseException2 badXml)
				{
					logError(conn, "{%]o1m" + badXml.getMessage());
					errorMessage = "Got bad XML";
					return 40104;
				}
			}
			break;

		// Not a failure here: handleXml gets null, and a 40001 then leaves xml null for
		// onStateChange.
		case 404:
			errorMessage = httpResponse.getStatusLine();
			break;

		default:
			errorMessage = httpResponse.getStatusLine();
			logError(conn, "{%]GUM" + statusCode + "{%]WRZ");
			return 40104;
		}
		int finalErrorCode = handleXml(conn, result);
		if (finalErrorCode == 40001)
		{
			xml = result;
		}
		return finalErrorCode;
	}

	private void logError(AbstractRequest conn, String msg)
	{
		Log2.log("{%]TIM" + conn.describe() + "{%]fB7" + msg, 12, sourceName);
	}

	@Override
	protected final void onStateChange(int newState)
	{
		if (newState == 40001 && xml == null)
		{
			status = 40003;
			return;
		}
	}

	public static boolean isXmlContentType(String contentType)
	{
		// "application/atom+xml; charset=utf-8" reduces to "application/atom+xml" and passes;
		// "text/html" fails.
		int semicolon = contentType.indexOf(';');
		String typeOnly = semicolon < 0 ? contentType : contentType.substring(0, semicolon);
		typeOnly = typeOnly.trim();
		return typeOnly.endsWith("/xml") || typeOnly.endsWith("+xml");
	}

	protected int handleXml(AbstractRequest conn, XmlNode xml)
	{
		return 40001;
	}

	protected void onError(AbstractRequest conn, String msg)
	{
		logError(conn, msg);
	}

	public XmlResponseHandler(ConnectionContext context, String hostname, ServerAddressSet servers, HttpRequestHeader template)
	{
		super(context, hostname, servers, template);
	}
}
