/*
 * Logs a timeout for an HTTP fetch and passes status 40105 to HttpFetch.checkStatus.
 */
package prirono;

public class TimeoutTask implements Runnable {
	final HttpFetch owner;

	@Override
	public void run() {
		Log2.log((Object) ("{%]THg" + owner
				+ "{%]50s30000{%]VoK"),
				10, "{%]kIw");
		HttpFetch.checkStatus(owner, 40105);
	}

	TimeoutTask(HttpFetch fetch) {
		owner = fetch;
	}
}
