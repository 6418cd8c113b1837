/*
 * Runnable that, once the resolver's status check passes, looks up the host of each source Url and
 * adds one Url per returned address to results, with that address's text as the host. The callback
 * runs afterwards even when the check fails or no addresses come back.
 */
package prirono;

import prirono.collection.util.CircularBuffer;

public class AddressCollector implements Runnable {
	@Override
	public void run() {
		if (StatusCodes.isOk(this.connection)) {
			for (int i = 0; i < this.sources.length; i += 1) {
				String host = this.sources[i].getHost();
				IpAddress[] addresses = this.connection.lookup(host);
				for (int j = 0; j < addresses.length; j += 1) {
					// A new Url is built from the source for each address, so every result keeps
					// the source's other parts and only the host differs.
					Url entry = new Url(this.sources[i]);
					entry.setHost(addresses[j].toString());
					this.results.addLast(entry);
				}
			}
		}
		this.callback.run();
	}
	final NodeStarter owner;
	private final AddressResolver connection;
	private final Url[] sources;
	private final CircularBuffer results;
	private final Runnable callback;
	AddressCollector(NodeStarter owner, AddressResolver connection, Url[] sources, CircularBuffer results, Runnable callback) {
		this.owner = owner;
		this.connection = connection;
		this.sources = sources;
		this.results = results;
		this.callback = callback;
	}
}
