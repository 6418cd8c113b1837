/*
 * Handles the response to a proxy request for HttpFetcher. A 2xx status stores an empty header and
 * completes with 40035. Any other status asks the authenticator for an NTLM token, stores it as a
 * header line, and completes with 40001.
 */
package prirono;

import prirono.p.cjava.noobfs.AuthenticateException;
import prirono.platform.AuthenticatorBase;

public class ProxyAuthTask implements Runnable
{
	final HttpFetcher owner;
	private final HttpConnector connection;
	private final AuthenticatorBase authenticator;

	ProxyAuthTask(final HttpFetcher owner, final HttpConnector connection, final AuthenticatorBase authenticator)
	{
		super();
		this.owner = owner;
		this.connection = connection;
		this.authenticator = authenticator;
	}

	@Override
	public void run()
	{
		Log2.log(this.connection.getResponse(), "{%]e+P"+HttpFetcher.getClient(owner), 15, "{%]ZSx");
		// Integer division takes the status class: 200 and 204 give 2, while 407 gives 4 and takes
		// the authentication path.
		if (this.connection.getResponse().getStatusCode() / 100 == 2)
		{
			HttpFetcher.setResult(owner, "");
			HttpFetcher.checkCode(owner, 40035);
		}
		else
		{
			try
			{
				HttpFetcher.setResult(owner, this.authenticator.authenticate(this.connection.getResponse()));
				// A non-null token becomes "Proxy-Authorization: NTLM <token>" followed by CRLF; a
				// null token leaves an empty string.
				HttpFetcher.setResult(owner, HttpFetcher.readResult(owner) == null ? "" : "Proxy-Authorization: NTLM "+HttpFetcher.readResult(owner)+"\r\n");
			}
			catch (final AuthenticateException e)
			{
				// On failure the result is reset to empty, and the task still completes with 40001
				// rather than 40035.
				Log2.log(e, "{%]7G+", 12, "{%]ZSx");
				HttpFetcher.setResult(owner, "");
			}

			HttpFetcher.checkCode(owner, 40001);
		}
	}
}
