package prirono;

import prirono.collection.util.MapCollection;
import prirono.util.OctoBuffer;

/**
 * Every transform on this class produces a ResolvableNode through rebind.
 */
public abstract class ResolvableNode extends Node {

   /**
    * This just forwards to the abstract {@link #connect(ConnectionContext, ConnectOptions, OctoBuffer)} method.
    */
   public final TransferSession connect(ConnectionContext transport, ConnectOptions options) {
      // The buffer passed on is always null.
      return this.connect(transport, options, null);
   }

   protected ResolvableNode(MapCollection map) {
      super(map);
   }

   @Override
   public Node transform(TransformOption netPropertyMap) {
      return this.rebind(netPropertyMap);
   }

   /**
    * Creates and optionally attaches a listener
    */
   public final StreamNode openStream(ConnectionContext transport, DataListener listener) {
      StreamNode rc = this.createStream(transport);
      // A null listener leaves the stream without any listener.
      if(listener != null) {
         rc.attach(listener);
      }

      return rc;
   }

   /**
    * Connects with the connection's transport and the options its timers give for this node.
    */
   public final TransferSession connect(Connection2 connection) {
      ConnectionContext transport = connection.getTransport();
      // The options come from the transport's timers for this node, and the buffer passed is null.
      return this.connect(transport, transport.getProxyConfig().resolve(this), null);
   }

   public abstract StreamNode createStream(ConnectionContext transport);

   public abstract TransferSession connect(ConnectionContext transport, ConnectOptions options, OctoBuffer buffer);

   public abstract ResolvableNode rebind(TransformOption netPropertyMap);
}
