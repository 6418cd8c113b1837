/*
 * Holds an HTTP request's start line (method, path and protocol) on top of the header handling
 * inherited from TrailerSink. The start line is parsed from a stream, or from a byte array wrapped
 * as a stream. Methods are interned so they can be compared with ==. writeStartLine serialises the
 * three parts for the encoding done in toBuffer.
 */
package prirono;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import prirono.util.AbstractInputStream;
import prirono.util.DelegatingInputStream;
import prirono.util.TextAppender;

public final class HttpRequestHeader extends TrailerSink
{
	private String method = "GET";
	private String path = "/";
	private String protocol = "HTTP/1.0";

	public HttpRequestHeader(AbstractInputStream inputStream) throws StreamError, IOException
	{
		String firstLine = readFirstLine(inputStream);
		parseRequestLine(firstLine);
	}

	private void parseRequestLine(String firstLine) throws StreamError
	{
		// The method runs up to the first space and the protocol starts after the last space, so
		// the path may hold spaces: "GET /a b HTTP/1.1" gives path "/a b".
		String trimmed = firstLine.trim();
		int firstSpace = trimmed.indexOf(' ');
		// A line such as "GET" has no space and is rejected.
		if (firstSpace < 0)
		{
			throw new StreamError("The first http line is not valid: odd method: '" + firstLine + "'");
		}
		method = trimmed.substring(0, firstSpace).trim().intern();
		String rest = trimmed.substring(firstSpace).trim();
		int lastSpace = rest.lastIndexOf(' ');
		// A line such as "GET /" has no second space and so has no protocol.
		if (lastSpace < 0)
		{
			throw new StreamError("The first http line is not valid: Missing protocol: '" + firstLine + "'");
		}
		path = rest.substring(0, lastSpace).trim();
		protocol = rest.substring(lastSpace).trim();
	}

	public void setMethod(String method2)
	{
		if (method2 == null)
		{
			Assert.checkQuietWithMessage(false, "{%]GHk");
		}
		method = method2.intern();
	}

	@Override
	public String onStart()
	{
		return protocol;
	}

	public HttpRequestHeader(byte[] headerData) throws StreamError
	{
		ByteArrayInputStream dataStream = new ByteArrayInputStream(headerData);
		AbstractInputStream inputStream = DelegatingInputStream.wrap(dataStream);
		try
		{
			String firstLine = readFirstLine(inputStream);
			parseRequestLine(firstLine);
		}
		catch (IOException exception)
		{
			// Read failures on the in-memory bytes surface as StreamError carrying the original
			// message.
			throw new StreamError("Not a correct HttpRequestHeader: " + exception.getMessage());
		}
	}

	@Override
	public boolean describeSlots()
	{
		return true;
	}

	public HttpRequestHeader()
	{
	}

	public void setPath(String path2)
	{
		if (path2 == null)
		{
			Assert.checkQuietWithMessage(false, "{%]XmZ");
		}
		path = path2;
	}

	public HttpRequestHeader(HttpRequestHeader header)
	{
		super(header);
		method = header.method;
		path = header.path;
		protocol = header.protocol;
	}

	public String getRequestPath()
	{
		// Strips the query, so "/a?b=1" gives "/a".
		int questionMarkIndex = path.indexOf('?');
		return questionMarkIndex == -1 ? path : path.substring(0, questionMarkIndex);
	}

	public void setProtocol(String protocol2)
	{
		if (protocol2 == null)
		{
			Assert.checkQuietWithMessage(false, "{%]wK9");
		}
		protocol = protocol2;
	}

	public void addUserAgent()
	{
		if (!hasHeader("User-Agent"))
		{
			setHeader("User-Agent", "Mediacore-android-sdk/1109222");
		}
	}

	public String getPath()
	{
		return path;
	}

	public boolean isPost()
	{
		// The identity comparison works because every setter and the parser intern the method, and
		// the copy constructor copies an interned value.
		return getMethod() == "POST";
	}

	public boolean isHead()
	{
		return method == "HEAD";
	}

	public boolean isSafeMethod()
	{
		return method == "GET" || method == "HEAD";
	}

	public boolean isBodyMethod()
	{
		return method == "POST" || method == "PUT";
	}

	public String getMethod()
	{
		return method;
	}

	/**
	 * Interned, so callers may compare with ==.
	 */
	public String getVersion()
	{
		// protocol is stored as given, so interning happens here on each read.
		return protocol.intern();
	}

	public void setVersion(String version)
	{
		setProtocol(version);
	}

	/**
	 * The path as sent, query included.
	 */
	public String getRequestUri()
	{
		return path;
	}

	public void setUri(String uri)
	{
		setPath(uri);
	}

	/**
	 * A path given without scheme is made absolute with the Host header: "/a" gives "http://host/a".
	 */
	public void useAbsoluteUri()
	{
		String host = getHeader("Host");
		if (path.indexOf("://") < 0 && host != null)
		{
			path = "http://" + host + path;
		}
	}

	public void applyKeepAlive()
	{
		setHeader("Connection", "keep-alive");
	}

	public void removeHeader(String name)
	{
		takeHeader(name);
	}

	/**
	 * Puts back a saved header value; null removes the header.
	 */
	public void restoreHeader(String name, String value)
	{
		putHeader(name, value);
	}

	/**
	 * GET and HEAD requests; only their redirects are cached.
	 */
	public boolean isCacheable()
	{
		return isSafeMethod();
	}

	/**
	 * The whole request: start line, headers and body.
	 */
	public prirono.util.OctoBuffer toBuffer()
	{
		return currentContextName();
	}

	public prirono.util.OctoBuffer encode()
	{
		return toBuffer();
	}

	/**
	 * Encodes as toBuffer does, with the Connection header repeated as Proxy-Connection for the
	 * proxy in between.
	 */
	public prirono.util.OctoBuffer encodeForProxy()
	{
		String connection = getHeader("Connection");
		String savedProxyConnection = getHeader("Proxy-Connection");
		putHeader("Proxy-Connection", connection);
		prirono.util.OctoBuffer buffer = toBuffer();
		// Putting back the saved value leaves Proxy-Connection as it was before the call, absent
		// included.
		restoreHeader("Proxy-Connection", savedProxyConnection);
		return buffer;
	}

	public void writeBuffer(prirono.util.OctoBuffer buffer)
	{
		writeTo(buffer);
	}

	/**
	 * Encoded length in bytes.
	 */
	public int size()
	{
		// The whole request is encoded on every call.
		return toBuffer().remainingBytes();
	}

	@Override
	protected void writeStartLine(TextAppender into)
	{
		// Writes, for example, "GET /a HTTP/1.1\r\n".
		into.appendOrNull(method).appendChar(' ').appendOrNull(path).appendChar(' ').appendOrNull(protocol).appendOrNull("\r\n");
	}
}
