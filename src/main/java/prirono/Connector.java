/*
 * Contract for a closable endpoint that reports its address, connects to a HostPort2, sets
 * blocking and no-delay modes, and creates sessions for a relay handler.
 */
package prirono;

import java.io.IOException;
import java.net.SocketException;

public abstract interface Connector extends Closeable {
	public abstract HostPort2 getAddress2();
	public abstract ValueEntry createSession(AbstractRelay handler);
	public abstract void connect(HostPort2 address) throws IOException;
	public abstract void setBlocking(boolean blocking) throws IOException;
	public abstract void setNoDelay(boolean noDelay) throws SocketException;
	@Override
	public abstract void close();
}
