package prirono;

import java.net.SocketException;

/**
 * Factory for connections to nodes.
 */
public interface ConnectionFactory8 extends Closeable {

  /**
   * Create a connection to the specified address.
   * 
   * @param address the address of the node.
   * @param highSpeed selects the kind of connection to create.
   * @return the handle for the connection.
   */
  ConnectionHandle createConnection(HostPort2 address, boolean highSpeed) throws SocketException;
}
