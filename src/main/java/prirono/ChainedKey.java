/*
 * Protocol factory keyed by a parent factory and a depth; equality, hashing and compatibility use
 * only those two. createBase shares one SlotChannel per strictly copied parent through
 * system.sendCount. createTask first looks in that map for a running reader on a compatible
 * parent, and starts a LocalOctostreamConnector only when none is found. Both map accesses happen
 * under system.receiveBytesTimer. Whenever a new key is built, the sign of depth chooses
 * PrefixGram or ThresholdGram.
 */
package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.MapCollection;

/**
 * Abstract protocol factory layered on top of a parent protocol factory.
 * 
 * Provides hashCode and equality checks based on the parent and the depth.
 * 
 * @see Node
 */
public abstract class ChainedKey extends ProtocolFactory implements LocalTransport {
  /** Parent protocol */
  public final ProtocolFactory parent;

  /** Depth of this chain; negative values select the prefix variant. */
  public final int depth;

  ChainedKey(int depth, ProtocolFactory parent, MapCollection options) {
    super(options);
    this.parent = parent;
    this.depth = depth;
  }
  
  /**
   * Example: h1 = 5 and h2 = 2 give 5 + 512 + 19730813.
   */
  static int combineHash(int h1, int h2) {
    return h1 + (h2 << 8) + 19730813;
  }

  @Override
  public final Node getParent() {
    return parent;
  }

  /**
   * Uses the same fields as matches, so equal keys hash alike. The concrete class is not compared.
   */
  @Override
  public final int hashCode() {
    return combineHash(parent.hashCode(), depth);
  }

  @Override
  public final boolean matches(Object other) {
    if (other instanceof ChainedKey) {
      ChainedKey xt = (ChainedKey) other;
      return ((depth == xt.depth) && parent.equals(xt.parent));
    }
    return false;
  }

  @Override
  protected final boolean isCompatible(ConnectionContext context, ProtocolFactory other) {
    if (other instanceof ChainedKey) {
      ChainedKey xt = (ChainedKey) other;
      // Compatibility recurses into the parent's own isCompatible check, while matches uses
      // parent.equals.
      return ((depth == xt.depth) && parent.isCompatible(context, xt.parent));
    }
    return false;
  }

  @Override
  public final AbstractFrame createBase(final ConnectionContext factory) {
    if (factory.system.socketSettings.logEnabled)
      Log2.log("{%]rN1" + this, 15, "{%]ZSx");
    // The strict copy is the map key, so every chained key whose parent copies to an equal strict
    // key reuses the cached SlotChannel; a new one is created and stored only on a miss.
    ProtocolFactory strict = parent.copyWith(TransformOption.strictPolicy);
    synchronized (factory.system.receiveBytesTimer) {
      Object a = factory.system.sendCount.lookup(strict);
      SlotChannel con;
      if (a instanceof SlotChannel)
        con = (SlotChannel) a;
      else {
        con = new SlotChannel(factory, strict);
        factory.system.sendCount.put(strict, con);
      }
      return new ChunkedBodyReader(factory.connection, this, con, 3);
    }
  }

  @Override
  public final ProtocolFactory copyWith(TransformOption options) {
    ProtocolFactory xt = options.applyTo(parent);
    MapCollection mc = options.normalize(this);
    // These are identity checks: when neither the parent nor the attributes change, this same
    // instance is returned.
    if ((xt != parent) || (mc != attributes))
      return (depth < 0) ? new PrefixGram(depth, xt, mc) : new ThresholdGram(depth, xt, mc);
    return this;
  }

  @Override
  public final ResponseHandler createTask(ConnectionContext factory, ConnectOptions r) {
    if (factory.system.socketSettings.logEnabled)
      Log2.log("{%]Z1I" + this, 15, "{%]ZSx");
    ResponseHandler handler = new ResponseHandler(factory, this);
    // A null ConnectOptions fails the handler with 40027 instead of searching for a reader.
    if (r == null)
      handler.fail(40027);
    else
      fillHandler(handler, factory, r);
    return handler;
  }

  private void fillHandler(ResponseHandler handler, ConnectionContext factory, ConnectOptions r) {
    SocketSystem system = factory.system;
    ChunkedBodyReader found;
    Router router;
    synchronized (system.receiveBytesTimer) {
      BidirectionalCursor si = system.sendCount.keyIterator();
      // The loop ends only through break. It stops at the first compatible key whose new reader is
      // running, or with found null once the keys run out; router is read under the lock either
      // way.
      while (true) {
        if (!si.hasNext())
          found = null;
        else {
          ProtocolFactory high = (ProtocolFactory) si.next();
          if (!parent.isCompatible(factory, high))
            continue;
          Log2.log("{%]HAE" + high + "{%]dn1" + this, 15, "{%]ZSx");
          SlotChannel con = (SlotChannel) si.currentValue();
          ChainedKey next = (depth < 0) ? new PrefixGram(depth, high)
              : new ThresholdGram(depth, high);
          found = new ChunkedBodyReader(factory.connection, next,
              con, 4);
          // Keep looking until a reader that is running is found
          if (!StatusCodes.isRunning(found))
            continue;
        }
        router = system.router;
        break;
      }
    }
    // Without a running match, a new connector runs or defers a PacketDispatchTask wrapped by the
    // connection.
    if (found != null)
      handler.handleResponse(found);
    else {
      OctostreamConnector newTask = new LocalOctostreamConnector(this,
          router, parent, factory, r);
      newTask.runOrDefer(factory.connection.wrapTask(new PacketDispatchTask(this, newTask, handler,
          factory, r)));
    }
  }

  static void fillHandlerOf(ChainedKey key, ResponseHandler handler, ConnectionContext factory, ConnectOptions r) {
    key.fillHandler(handler, factory, r);
  }
}
