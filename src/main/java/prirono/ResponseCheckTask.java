/*
 * Checks the proxy's reply to a connect request. Status 200 logs success only when logging is
 * enabled and reports 40001 to the owner; any other status always logs the status line and reports
 * 40108.
 */
package prirono;

public class ResponseCheckTask implements Runnable {
	final ProxyConnectTask owner;

	private final SessionTask3 request;

	ResponseCheckTask(final ProxyConnectTask owner, final SessionTask3 request) {
		this.owner = owner;

		this.request = request;
	}

	@Override
	public void run() {
		HttpResponse response = this.request.getResult();

		if (response.getStatusCode() == 200) {
			if (this.owner.target.context.system.socketSettings.logEnabled) {
				Log2.logAt((Object) ("{%]QSu" + this.owner.host + "{%]XZ5"), 20, "{%]ZSx");
			}

			ProxyConnectTask.checkStatus(this.owner, 40001);
		} else {
			Log2.logAt((Object) ("{%]QSu" + this.owner.host + "{%]fB7" + response.getStatusLine()), 10, "{%]ZSx");

			ProxyConnectTask.checkStatus(this.owner, 40108);
		}
	}
}
