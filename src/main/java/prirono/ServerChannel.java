package prirono;

import java.io.IOException;

/**
 * A listening socket under its own names: bind, getLocalAddress and setReuseAddr are what
 * Connector calls connect, getAddress2 and setNoDelay (which sets address reuse, as in
 * SocketConnection).
 */
public interface ServerChannel extends InputConnection {
	void setReuseAddr(boolean reuseAddr);

	HostPort2 getLocalAddress();

	void bind(HostPort2 endpoint) throws IOException;

	@Override
	default HostPort2 getAddress2() {
		return getLocalAddress();
	}

	@Override
	default void connect(HostPort2 address) throws IOException {
		bind(address);
	}

	@Override
	default void setNoDelay(boolean noDelay) {
		setReuseAddr(noDelay);
	}
}
