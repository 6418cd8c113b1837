/*
 * Creates a ProxyAwareSession from the host's executor and source and installs it on the host
 * before starting it. The NotifyTask callback is attached only after start.
 */
package prirono;

public class ThreadStarter implements Runnable {
	final StreamSession3 host;

	ThreadStarter(final StreamSession3 host) {
		this.host = host;
	}

	static StreamSession3 getHost(final ThreadStarter http) {
		return http.host;
	}

	@Override
	public void run() {
		final ProxyAwareSession f = new ProxyAwareSession(StreamSession3.executorOf(this.host), StreamSession3.sourceOf(this.host));

		StreamSession3.setProxySession(this.host, f);

		f.start();

		f.setCallback(new NotifyTask(this, f));
	}
}
