/*
 * Opens transport connections and wraps each one in a ReadLoop2 that reads on its own thread. Both
 * connect methods ask the transport for a connection. On a SocketException they log and return a
 * failed PeerEntry, with code 40106 for a bind failure and 40102 otherwise. A successful
 * connection goes to createConnection.
 */
package prirono;

import java.net.BindException;
import java.net.SocketException;
import prirono.util.Tasks;

public final class ConnectionOpener implements ConnectionFactory4 {
   final ConnectionFactory8 transport;

   private static ReadLoop2 createConnection(ConnectionContext context, ConnectionHandle connection, UdpEndpoint endpoint) {
      ReadLoop2 loop = new ReadLoop2(context.connection, endpoint, connection);
      // A null connection yields a loop that has already failed, and no thread is started.
      if(connection == null) {
         Log2.log((Object)"{%]mO5", 5, "{%]VUP");
         loop.fail(40025);
      } else {
         // The connection serves as the loop's SocketReader worker, and the thread named after the
         // endpoint is started before the loop is returned.
         loop.setWorker(Tasks.asRunnable((SocketReader)connection));
         loop.thread = new OctoThread2(endpoint.toString(), loop);
         loop.thread.start();
      }

      return loop;
   }

   @Override
   public PeerEntry connectToSocket(ConnectionContext context, IpAddress ip) {
      // Uses port 0 with the given address; the endpoint for the loop is taken from the
      // connection's source once the connection exists.
      HostPort2 hostPort = new HostPort2(ip, 0);

      ConnectionHandle connection;
      try {
         connection = this.transport.createConnection(hostPort, false);
      } catch (SocketException e) {
         Log2.logException(e, "{%]nBI" + ip, 10, "{%]VUP");
         return this.failedResult(context, new UdpEndpoint(hostPort), e);
      }

      return createConnection(context, connection, new UdpEndpoint(connection.getSource()));
   }

   private PeerEntry failedResult(ConnectionContext context, UdpEndpoint endpoint, SocketException e) {
      return PeerEntry.create(context, endpoint, e instanceof BindException?40106:40102);
   }

   @Override
   public PeerEntry connectToAddress(ConnectionContext context, UdpEndpoint endpoint) {
      ConnectionHandle connection;
      try {
         // Uses the endpoint's own address and its useCache flag.
         connection = this.transport.createConnection(endpoint.address, endpoint.useCache);
      } catch (SocketException e) {
         Log2.log((Object)("{%]wtd" + endpoint + "{%]Zce" + e.getMessage()), 15, "{%]VUP");
         return this.failedResult(context, endpoint, e);
      }

      return createConnection(context, connection, endpoint);
   }

   @Override
   public String toString() {
      return "{%]Tk0" + this.transport;
   }

   public ConnectionOpener(ConnectionFactory8 transport) {
      this.transport = transport;
   }
}
