package prirono;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import prirono.util.AbstractInputStream;
import prirono.util.DelegatingInputStream;
import prirono.util.TextAppender;

/**
 * HTTP status line plus headers. The default is "HTTP/1.0 200 OK".
 */
public final class HttpResponse extends TrailerSink
{
	private String protocol = "HTTP/1.0";
	private int statusCode = 200;
	private String reason = "OK";

	public HttpResponse()
	{
	}

	public HttpResponse(int statusCode, String reason)
	{
		this.statusCode = statusCode;
		this.reason = reason;
	}

	/**
	 * Reads the status line, for example "HTTP/1.1 404 Not Found".
	 */
	public HttpResponse(AbstractInputStream inputStream) throws StreamError, IOException
	{
		readStatusLine(inputStream);
	}

	/**
	 * Reads the status line and headers from raw bytes. I/O failures surface as StreamError.
	 */
	public HttpResponse(byte[] headerData) throws StreamError
	{
		try
		{
			readStatusLine(DelegatingInputStream.wrap(new ByteArrayInputStream(headerData)));
		}
		catch (IOException exception)
		{
			throw new StreamError("Not a correct HttpResponse: " + exception.getMessage());
		}
	}

	private void readStatusLine(AbstractInputStream inputStream) throws StreamError, IOException
	{
		String line = readFirstLine(inputStream).trim();
		int firstSpace = line.indexOf(' ');
		if (firstSpace < 0)
		{
			throw new StreamError("The first http line is not valid: '" + line + "'");
		}
		protocol = line.substring(0, firstSpace);
		String rest = line.substring(firstSpace + 1).trim();
		int secondSpace = rest.indexOf(' ');
		try
		{
			statusCode = Integer.parseInt(secondSpace < 0 ? rest : rest.substring(0, secondSpace));
		}
		catch (NumberFormatException e)
		{
			throw new StreamError("The first http line is not valid: bad status code: '" + line + "'");
		}
		reason = secondSpace < 0 ? "" : rest.substring(secondSpace + 1).trim();
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	/** Sets the code with its standard reason phrase, for example 404 "Not Found". */
	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
		this.reason = HttpUtil.reasonPhrase(statusCode);
	}

	/** For example "HTTP/1.1 404 Not Found". */
	public String getStatusLine()
	{
		return protocol + " " + statusCode + " " + reason;
	}

	/** A negative length drops the header. */
	public void setContentLength(long length)
	{
		waitFor(length);
	}

	/** The status line, headers and body as they go on the wire. */
	public byte[] toBytes()
	{
		prirono.util.OctoBuffer buffer = new prirono.util.OctoBuffer();
		writeTo(buffer);
		return buffer.peekBytes();
	}

	/** A copy of the body, empty when there is none. */
	public prirono.util.ByteSource getBody()
	{
		return current();
	}

	public String getReason()
	{
		return reason;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	/** Same as setProtocol, for example "HTTP/1.1". */
	public void setVersion(String version)
	{
		setProtocol(version);
	}

	/** Same as setStatusCode. */
	public void setStatus(int statusCode)
	{
		setStatusCode(statusCode);
	}

	@Override
	public String onStart()
	{
		return protocol;
	}

	@Override
	public boolean describeSlots()
	{
		return false;
	}

	@Override
	protected void writeStartLine(TextAppender into)
	{
		// For example "HTTP/1.0 200 OK" followed by CRLF.
		into.appendOrNull(protocol).appendChar(' ').appendOrNull(String.valueOf(statusCode)).appendChar(' ').appendOrNull(reason).appendOrNull("\r\n");
	}
}
