/*
 * Builds HTTP request headers for a route. buildHeaders fills in the request URI, keep-alive,
 * Host, authorization and one extra header taken from statusLine. configure supplies the target
 * and the flags that buildHeaders reads.
 */
package prirono;

import prirono.util.PropertyDump;

public final class RequestBuilder extends BaseConnection
{

	private final HttpRoute config;

	private boolean keepAliveFlag;

	private Session3 target;

	private boolean chunked;

	private String statusLine;

	public final HttpRequestHeader buildHeaders(HttpRequestHeader header, String requestUri)
	{
		if (header == null)
		{
			header = new HttpRequestHeader();
		}
		if (requestUri == null)
		{
			requestUri = header.getRequestUri();
			if (requestUri.startsWith("http:"))
			{
				final int slash = requestUri.indexOf('/', 7);
				requestUri = slash < 0 ? "/" : requestUri.substring(slash);
			}
		}
		if (this.keepAliveFlag)
		{
			header.applyKeepAlive();
		}
		config.setRequestUrl(chunked, header, requestUri);
		// An explicit Host header is kept. Otherwise config.host is used, then the address
		// text.
		if (header.getHeader("Host") == null)
		{
			if (config.host != null)
			{
				header.setHost(config.host);
			}
			else
			{
				header.setHost(config.node.root().toString());
			}
		}
		final String authConfig = (String)config.getOption(Setting.authorization);
		if (authConfig != null)
		{
			addAuthorization(getConfig(), header, authConfig);
		}
		// statusLine is split at its first colon into a name and a value. index > 0 skips a null
		// line, a line with no colon, and a line that starts with a colon. For example, "X-A: 1"
		// sets X-A to " 1", keeping the leading space.
		final int index = this.statusLine == null ? -1 : this.statusLine.indexOf(':');
		if (index > 0)
		{
			final String name = this.statusLine.substring(0, index);
			final String value = this.statusLine.substring(index + 1);
			header.setHeader(name, value);
			// HTTP/1.0 is raised to 1.1, with Connection: close, only when this extra header was
			// added.
			if (header.getVersion().equals("HTTP/1.0"))
			{
				header.setVersion("HTTP/1.1");
				header.setHeader("Connection", "close");
			}
		}
		return header;
	}

	static void addAuthorization(final TimeSource clock, final HttpRequestHeader header, final String value)
	{
		if (value.startsWith("octodigest:"))
		{
			// With the "octodigest:" prefix the value splits on ':'. "octodigest:u:p" gives 3
			// parts and the two-argument DigestAuth; 4 or more parts use the three after the
			// prefix; fewer than 3 add no header.
			final String[] p = PropertyDump.split(value, ':', true);
			final DigestAuth digest;
			if (p.length == 3)
			{
				digest = new DigestAuth(clock, p[1], p[2]);
			}
			else if (p.length >= 4)
			{
				digest = new DigestAuth(clock, p[1], p[2], p[3]);
			}
			else
			{
				return;
			}
			digest.authorize(header);
		}
		else
		{
			// Any value without the prefix is set verbatim as the Authorization header.
			header.setHeader("Authorization", value);
		}
	}

	final void configure(final Session3 target, final boolean keepAliveFlag, final boolean chunked, final String statusLine, final Node route)
	{
		this.target = target;
		this.keepAliveFlag = keepAliveFlag;
		this.chunked = chunked;
		this.statusLine = statusLine;
		// target is cast to DataSource, so a target that does not implement it throws
		// ClassCastException here.
		setResponse((DataSource)target);
	}

	public final Session3 getTarget()
	{
		return this.target;
	}

	/**
	 * Gives up the connection: the target is shut down, as refresh does.
	 */
	public final void cancel()
	{
		refresh();
	}

	RequestBuilder(final ConnectionContext connectionContext, final HttpRoute config)
	{
		super(connectionContext, config);
		this.config = config;
	}

}
