/*
 * Runs one HTTP request over a peer session. onReady arms a ten-second timeout and starts a chain
 * that writes the request and then reads the response. onStart cancels the timeout and may close
 * the peer, and getResponse returns the result held by the response session.
 */
package prirono;

import prirono.util.OctoBuffer;

public final class HttpConnector extends ListenerRegistry
{

	private SessionTask3 httpConnection;
	private final Session3 peer;
	private final boolean secure;
	private final boolean persistent;
	private final IntCallback proxyConfig;
	private final OctoBuffer remoteAddress;
	private Runnable timeoutTask;
	private boolean connected;

	public HttpConnector(final Session3 peer, final HttpRequestHeader request, final boolean secure, final boolean keepAlive, final IntCallback proxyConfig)
	{
		super(peer.getConfig());
		this.peer = peer;
		this.secure = secure;
		this.persistent = keepAlive;
		this.proxyConfig = proxyConfig;
		this.connected = false;
		// The request header is turned into a buffer once, here; onReady hands that buffer to the
		// writing session.
		this.remoteAddress = request.toBuffer();
	}

	@Override
	protected void onReady()
	{
		timeoutTask = completion(40105);
		// If no other completion comes first within 10000 ms, the connector completes with 40105.
		scheduler.postDelayed(10000L, timeoutTask);
		// The request is written first; once it is out, the response is read, and a read response
		// completes this with 40001.
		final ProgressListener2 handler = new ProgressListener2(this);
		final StreamSession2 fallback = new StreamSession2(this.peer, this.remoteAddress);
		httpConnection = new SessionTask3(peer, false, secure, persistent, 4194304, handler);
		final Runnable input = wrapCallback(httpConnection, completion(40001));
		startWithCallback(fallback, input);
	}

	static IntCallback proxyConfigOf(final HttpConnector connector)
	{
		return connector.proxyConfig;
	}

	@Override
	protected void onStart()
	{
		if (this.timeoutTask != null)
		{
			scheduler.cancel(this.timeoutTask);
		}
		// The peer is closed when the connector reports it is not connected, or when the connected
		// flag is set.
		if (this.connected || !isConnected())
		{
			this.peer.close();
		}
		super.onStart();
	}

	static Runnable timeoutTaskOf(final HttpConnector connector)
	{
		return connector.timeoutTask;
	}

	public HttpResponse getResponse()
	{
		return this.httpConnection.getResult();
	}

}
