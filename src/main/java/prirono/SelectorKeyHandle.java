/*
 * Wraps a SelectionKey for a session and translates between the handle's own operation bits and
 * NIO's operation constants. size reports ready operations, setLimit sets the interest set, and
 * close cancels the key.
 */
package prirono;

import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;

/**
 * Maps the handle's own operation bits to and from the interest and ready sets of a {@link SelectionKey}.
 */
public final class SelectorKeyHandle extends AbstractSession {
   private final SelectionKey key;

   @Override
   public int size() {
      int readyOps = 0;

      try {
         // A cancelled key reports no ready operations.
         readyOps = toReadyOps(this.key.readyOps());
      } catch (CancelledKeyException e) {
         ;
      }

      return readyOps;
   }

   /**
    * Handle bit 1 maps to OP_ACCEPT, 4 to OP_READ, 8 to OP_WRITE and 2 to OP_CONNECT: proto 5
    * gives 16|1 = 17.
    */
   static int toSelectOps(int proto) {
      int ops = 0;
      if((proto & 1) != 0) {
         ops = 16;
      }

      if((proto & 4) != 0) {
         ops |= 1;
      }

      if((proto & 8) != 0) {
         ops |= 4;
      }

      if((proto & 2) != 0) {
         ops |= 8;
      }

      return ops;
   }

   /**
    * Exact inverse of toSelectOps: 17 gives back 1|4 = 5.
    */
   static int toReadyOps(int ops) {
      int protocol = 0;
      if((ops & 16) != 0) {
         protocol = 1;
      }

      if((ops & 1) != 0) {
         protocol |= 4;
      }

      if((ops & 4) != 0) {
         protocol |= 8;
      }

      if((ops & 8) != 0) {
         protocol |= 2;
      }

      return protocol;
   }

   public SelectorKeyHandle(Connector connector, AbstractRelay session, SelectionKey key) {
      super(connector, session);
      this.key = key;
      // Attaching this handle lets selector code get it back from the key.
      key.attach(this);
   }

   @Override
   public void setLimit(int interestOps) {
      try {
         this.key.interestOps(toSelectOps(interestOps));
      } catch (NullPointerException e) {
         Log2.log((Object)("{%]sEk" + e), 15, "{%]jaB");
      } catch (CancelledKeyException e) {
         // Changing interest on a cancelled key is ignored.
         ;
      }

   }

   @Override
   public void close() {
      this.key.cancel();
   }
}
