package prirono;

import java.io.IOException;

/**
 * A listening socket: connect binds it to the given address, and accept hands out the connections
 * that arrive (null when none is waiting on a non-blocking socket).
 */
public interface InputConnection extends Connector {
	public Connection accept() throws IOException;
}
