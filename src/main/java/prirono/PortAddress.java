/*
 * Describes an endpoint as an inner protocol factory plus a port number, and turns it into
 * senders. createBase finds or creates a RequestTracker shared per inner key and builds a
 * PacketSender on it, allocating a real id when the port is the placeholder 99999. createTask
 * instead searches for any compatible tracker that can hand out an id; failing that, it starts a
 * fetch through the system router. The tracker map is read and changed only while the
 * receiveBytesTimer lock is held. Equality, hash, XML and text forms combine the port with the
 * inner factory.
 */
package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.MapCollection;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

public final class PortAddress extends ProtocolFactory implements FrameCache {
   public final int port;
   public final ProtocolFactory inner;

   private PortAddress(int port, ProtocolFactory inner, MapCollection collection) {
      super(collection);
      this.inner = inner;
      // 99999 stands for a port that is assigned later and is kept unchanged
      if(port != 99999) {
         // Narrowed to 16 bits, e.g. 70000 becomes 4464 and 40000 becomes -25536.
         this.port = (short)port;
      } else {
         this.port = port;
      }

   }

   @Override
   protected XmlNode toXml(HashArrayMap fields) {
      // The port goes into octoport. When the inner factory and its parent pass the PrefixGram and
      // UdpEndpoint checks below, the prefix depth (unless -1) and the endpoint fields are folded
      // into this element with no children. Otherwise the inner factory is nested as a child
      // element.
      LinkedNodeList children = new LinkedNodeList();
      fields.put("octoport", Integer.toString(this.port));
      if(this.inner instanceof PrefixGram && this.matches(this.inner)) {
         PrefixGram prefixGram = (PrefixGram)this.inner;
         if(prefixGram.parent instanceof UdpEndpoint && prefixGram.matches(prefixGram.parent)) {
            if(prefixGram.depth != -1) {
               fields.put("prefix", Integer.toString(prefixGram.depth));
            }

            ((UdpEndpoint)prefixGram.parent).writeFields(fields);
            return new XmlNode("octogram", fields, children);
         }
      }

      children.add(this.inner.toXml());
      return new XmlNode("octogram", fields, children);
   }

   @Override
   public AbstractFrame createBase(ConnectionContext context) {
      PortAddress address = this;
      if(context.system.socketSettings.logEnabled) {
         Log2.log((Object)("{%]rN1" + this), 15, "{%]ZSx");
      }

      // Trackers are keyed by the inner factory copied under the strict policy, so all addresses
      // whose inner factories give the same key share one tracker.
      ProtocolFactory key = this.inner.copyWith(TransformOption.strictPolicy);
      // The tracker map belongs to the socket system and is read and updated only under this lock.
      synchronized(context.system.receiveBytesTimer) {
         Object existing = context.system.trackers.lookup(key);
         RequestTracker tracker;
         if(existing instanceof RequestTracker) {
            tracker = (RequestTracker)existing;
         } else {
            tracker = new RequestTracker(context.connection, key);
            context.system.trackers.put(key, tracker);
         }

         // A placeholder port is replaced by an id from the tracker, and the attributes are kept.
         if(this.port == 99999) {
            int assigned = tracker.nextId(false, context.ids);
            address = new PortAddress(assigned, key, this.attributes);
         }

         return new PacketSender(context.connection, address, tracker, false);
      }
   }

   /**
    * Under the tracker lock, takes the first compatible tracker that yields a nonzero id and whose
    * new sender is running. A sender that is not running is dropped and the search goes on;
    * running out of trackers leaves sender null. The router is read under the same lock.
    */
   private void tryConnect(ResponseHandler handler, ConnectionContext context, ConnectOptions options) {
      SocketSystem system = context.system;
      PacketSender sender;
      Router fallbackRouter;
      synchronized(system.receiveBytesTimer) {
         BidirectionalCursor cursor = system.trackers.valueIterator();

         while(true) {
            if(!cursor.hasNext()) {
               sender = null;
               break;
            }

            ProtocolFactory candidate = (ProtocolFactory)cursor.next();
            if(this.inner.isCompatible(context, candidate)) {
               RequestTracker tracker = (RequestTracker)cursor.currentValue();
               int assigned = tracker.nextId(true, context.ids);
               if(assigned != 0) {
                  if(system.socketSettings.logEnabled) {
                     Log2.log((Object)("{%]HAE" + candidate + "{%]HZ5" + assigned + "{%]j0T" + this), 15, "{%]ZSx");
                  }

                  PortAddress address = new PortAddress(assigned, candidate);
                  sender = new PacketSender(context.connection, address, tracker, false);
                  // Only a running sender leaves the loop early.
                  if(StatusCodes.isRunning(sender)) {
                     break;
                  }
               }
            }
         }

         fallbackRouter = system.router;
      }

      // The handler is called after the lock is released: with the sender, or else through a
      // CachedFetchTask on the router that reports to a ResponseHandler4.
      if(sender != null) {
         handler.handleResponse(sender);
      } else {
         AsyncStateBase task = new CachedFetchTask(this, fallbackRouter, this.inner, context, options);
         task.runOrDefer(context.connection.wrapTask(new ResponseHandler4(this, task, handler, context, options)));
      }
   }

   @Override
   public int hashCode() {
      // The port is shifted into the upper 16 bits and added to the inner hash and a fixed offset,
      // e.g. port 1 and inner hash 0 give 65536 - 1992814333 = -1992748797.
      return hash(this.inner.hashCode(), this.port);
   }

   @Override
   public boolean matches(Object other) {
      boolean same = false;
      if(other instanceof PortAddress) {
         PortAddress address = (PortAddress)other;
         if(this.port == address.port && this.inner.equals(address.inner)) {
            same = true;
         }
      }

      return same;
   }

   @Override
   public ResponseHandler createTask(ConnectionContext context, ConnectOptions options) {
      if(context.system.socketSettings.logEnabled) {
         Log2.log((Object)("{%]Z1I" + this), 15, "{%]ZSx");
      }

      ResponseHandler handler = new ResponseHandler(context, this);
      // Without options the handler fails at once and no tracker is searched.
      if(options == null) {
         handler.fail(40027);
      } else {
         this.tryConnect(handler, context, options);
      }

      return handler;
   }

   @Override
   protected boolean isCompatible(ConnectionContext context, ProtocolFactory other) {
      return other instanceof PortAddress && this.inner.isCompatible(context, ((PortAddress)other).inner);
   }

   @Override
   public TextAppender transform(TextAppender builder) {
      return this.inner.transform(builder).appendChar(':').appendInt(this.port);
   }

   /**
    * Static route into the private tryConnect.
    */
   static void tryConnectFor(PortAddress address, ResponseHandler handler, ConnectionContext context, ConnectOptions options) {
      address.tryConnect(handler, context, options);
   }

   public PortAddress translate(TransformOption option) {
      ProtocolFactory translated = option.applyTo(this.inner);
      MapCollection collection = option.normalize(this);
      // Returns this unchanged when neither the inner factory nor the attributes changed.
      return translated == this.inner && collection == this.attributes?this:new PortAddress(this.port, translated, collection);
   }

   @Override
   public int getVersion() {
      return this.inner.getVersion() + 4;
   }

   static int hash(int value, int port) {
      return (port << 16) + value - 1992814333;
   }

   @Override
   public ProtocolFactory copyWith(TransformOption option) {
      return this.translate(option);
   }

   @Override
   public boolean hasAnyDescendant() {
      // A placeholder port anywhere in the chain counts.
      return this.port == 99999 || this.inner.hasAnyDescendant();
   }

   @Override
   public Node getParent() {
      return this.inner;
   }

   @Override
   public int getPriority() {
      return this.inner.getPriority() + 12;
   }

   public PortAddress(int port, ProtocolFactory inner) {
      this(port, inner, null);
   }
}
