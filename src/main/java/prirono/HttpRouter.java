/*
 * Keeps one router per strictly rebound node in the system's sendBytes map, and per router a table
 * from path to RequestListener guarded by lock. createListener finds or creates the router under
 * sendBytesTimer and registers a path, generating an id segment for wildcard paths. findHandler
 * later maps request paths back to listeners. Incoming data flows through dispatch into a
 * SendPipeline and a scheduled ConnectionTask. Status changes reach every listener, and
 * onStateChange fails them all, empties the table and unmaps the router.
 */
package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.ObjectCollection;
import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/**
 * Routes incoming HTTP requests to the listeners registered by path.
 */
public final class HttpRouter extends FilteredBase {
  public static final int[] PREFERRED_PORTS = {
    20559, 20545, 20565, 17477, 17231, 18245, 18501
  };

  private final HashArrayMap routes = new HashArrayMap();
  private final MonitorLock lock = MonitorLock.create(this);

  private final SocketSystem runtime;
  private final ConnectionContext owner;
  private final ResolvableNode descriptor;

  HttpRouter(ConnectionContext owner, ResolvableNode descriptor) {
    super(owner.connection);
    this.runtime = owner.system;
    this.owner = owner;
    this.descriptor = descriptor;
    if (descriptor instanceof UnknownResult)
      Assert.checkQuietWithMessage(false, descriptor.str() + "{%]gHW");
    status = 10005;
    StreamGroup.attach(owner, descriptor, PREFERRED_PORTS, this);
  }
  
  /**
   * Callers hold sendBytesTimer. An active mapped router is reused; an inactive one is logged and
   * replaced in the map.
   */
  private static HttpRouter getOrCreate(ConnectionContext factory, ResolvableNode descriptor) {
    Object a = factory.system.sendBytes.lookup(descriptor);
    if (a instanceof HttpRouter) {
      HttpRouter fa2 = (HttpRouter) a;
      if (fa2.isActive())
        return fa2;
      Log2.log("{%]hZj" + descriptor + "{%]uxo" + fa2 + "{%]V7w" + fa2.getMessage(), 5, "{%]ZSx");
    }
    HttpRouter fa2 = new HttpRouter(factory, descriptor);
    factory.system.sendBytes.put(descriptor, fa2);
    return fa2;
  }

  /**
   * This function matches the parts of a path to routes.
   * 
   * There can be 3 returns for this function.
   * + A direct match will have returned (action, "").
   * + prefix matches will return (action, fileRemaining).
   * + matches of the 404 handler return (action, path).
   * 
   * @return the matching listener, or null if there is none
   */
  private RequestListener findHandler(HttpRequestHeader request, String[] parts) {
    String path = request.getPath();
    // Holds the index of the first '/', or -1; anything but 0 means the path does not begin with a
    // slash.
    int lastSlash = path.indexOf('/');
    synchronized (lock) {
      if (lastSlash != 0) {
        Object o;
        o = routes.lookup(":");
        // A ':' route takes every such path, with parts set to ("", path).
        if (o instanceof RequestListener) {
          parts[0] = "";
          parts[1] = path;
          return (RequestListener) o;
        } else if (path.startsWith("http://") || path.startsWith("https://")) {
          Log2.log("{%]Cws" + path, 15, "{%]ZSx");
          // Absolute URL: move the host to the Host header and keep only the path
          int cfs = path.indexOf('/', 2 + lastSlash);
          if (cfs >= 0) {
            request
                .setHeader("Host", path.substring(2 + lastSlash, cfs));
            path = path.substring(cfs);
          } else {
            request.setHeader("Host", path.substring(2 + lastSlash));
            path = "/";
          }
          request.setPath(path);
          lastSlash = 0;
        }
      }
      // Prefixes ending at each '/' are tried from shortest to longest. For /a/b the lookups are
      // "" and then /a (parts[1] = /b), and the first hit wins; the full path is tried only after
      // the loop.
      while (lastSlash >= 0) {
        Object o = routes.lookup(parts[0] = path.substring(0, lastSlash));
        if (o instanceof RequestListener) {
          parts[1] = path.substring(lastSlash);
          return (RequestListener) o;
        }
        lastSlash = path.indexOf('/', lastSlash + 1);
      }
      HashArrayMap dtc = routes;
      parts[0] = path;
      Object o = dtc.lookup(path);
      if (o instanceof RequestListener) {
        parts[1] = "";
        return (RequestListener) o;
      }
      // The '?' route is consulted only when this setting is null; a fallback listener gets parts
      // ("", path).
      o = this.executor.getContext().getSetting("reconfig404handler");
      if (o == null)
        o = this.routes.lookup("?");
      if (o instanceof RequestListener) {
        parts[0] = "";
        parts[1] = path;
        return (RequestListener) o;
      }
    }
    return null;
  }

  /** Determines the longest part of the path that has a match in the specified collection. */
  public static String findPrefix(ObjectCollection routes, String path) {
    // First pass: the path itself, then each prefix ending before a '/', down to "". For /a/b it
    // tests /a/b, /a and "", so the first hit is the longest registered prefix.
    int lastSlash = path.length();
    while (lastSlash >= 0) {
      if (routes.contains(path.substring(0, lastSlash)))
        return path.substring(0, lastSlash);
      lastSlash = path.lastIndexOf('/', lastSlash - 1);
    }
    // Second pass: a route lying under the path, such as /a/b/c for /a/b, also counts, so
    // registerPath refuses overlaps in either direction.
    path = new StringBuilder(String.valueOf(path)).append('/').toString();
    Cursor it = routes.iterator();
    while (it.hasNext()) {
      String sd = String.valueOf(it.next());
      if (sd.startsWith(path))
        return sd;
    }
    return null;
  }

  @Override
  public void onData(OctoBuffer buffer, Session3 session) {
    dispatch(buffer, false, session, 7000);
  }

  /**
   * The pipeline is registered and given the timeout only when start does not complete it at once;
   * onData passes 7000.
   */
  void dispatch(OctoBuffer buffer, boolean direct, Session3 session, int timeOut) {
    SendPipeline head = new SendPipeline(session, true, 30000, true);
    if (buffer != null)
      head.write((ByteSource) buffer);
    head.start();
    if (!head.isCompleted()) {
      session.getConfig().register(head);
      head.setTimeout(timeOut);
    }
    new ConnectionTask(this, direct, head).schedule();
  }

  public void removeRoute(String path) {
    if (runtime.socketSettings.logEnabled)
      Log2.log("{%]uNf" + this.descriptor + "{%]ZAC" + path, 15, "{%]ZSx");
    synchronized (lock) {
      routes.remove(path);
      // TimeoutTask5 is submitted only when the table is empty after the removal.
      if (!routes.isEmpty())
        return;
    }
    owner.connection.submit(new TimeoutTask5(this));
  }

  public static RequestListener createListener(ConnectionContext factory, HttpRoute address,
      PairComparator filter) {
    SocketSystem system = factory.system;
    ResolvableNode am = address.node.rebind(TransformOption.strictPolicy);
    synchronized (system.sendBytesTimer) {
      HttpRouter fa = getOrCreate(factory, am);
      RequestListener l = new RequestListener(factory, address);
      String np = fa.registerPath(address.path, l);
      if (np == null)
        l.setStatus(40106);
      else {
        // This is an identity comparison: registerPath returns the caller's string unless the path
        // was a wildcard, so only a generated path rewrites the address.
        if (np != address.path)
          l.address = address.withPath(np);
        l
            .enqueue(new MessageTask(fa, np));
      }
      l.filter = filter;
      return l;
    }
  }

  /**
   * Add the listener to the index.
   * A path of "/*" or starting with "/*&#47;" is mounted under a randomly chosen id.
   * 
   * @param pth the requested path.
   * @param listener the listener to add.
   * @return the path the listener was added to, or null if it was not added.
   */
  private String registerPath(String pth, RequestListener listener) {
    String path = null;
    if (!isActive())
      return null;
    synchronized (lock) {
      if (pth.equals("/*") || pth.startsWith("/*/")) {
        String m = pth.substring("/*".length());
        if (routes.size() >= 21834) {
          Log2.log("{%]1iI" + descriptor + "{%]+CJ", 10, "{%]ZSx");
          return null;
        }
        ShortIdGenerator gen = listener.owner.ids;
        // Ids are drawn until no route is a prefix of "/"+id or lies under it.
        short sid = gen.current();
        String strId;
        do {
          strId = "/" + sid;
          if (findPrefix(routes, strId) == null)
            break;
          sid = gen.next();
        } while (true);
        path = new StringBuilder(String.valueOf(strId)).append(m).toString();
      } else {
        String match = findPrefix(routes, pth);
        if (match != null) {
          Log2.log("{%]K8Y" + descriptor + "{%]ZAC" + pth + "{%]z2y" + descriptor
              + "{%]ZAC" + match, 5, "{%]ZSx");
          return null;
        }
        path = pth;
      }
      routes.put(path, listener);
    }
    if (runtime.socketSettings.logEnabled)
      Log2.log("{%]cBz" + descriptor + "{%]ZAC" + path, 15, "{%]ZSx");
    listener.setStatus(status);
    return path;
  }

  @Override
  public boolean isReady() {
    return true;
  }

  /**
   * Returns the descriptor this router serves.
   */
  @Override
  public ResolvableNode getNode() {
    return descriptor;
  }

  @Override
  protected void onNode(Node node) {

  }

  @Override
  public String toString() {
    return "{%]wF7" + descriptor;
  }

  @Override
  protected void onStateChange(int pri) {
    // All listeners are removed and the router is unmapped before the new status is stored; each
    // removed listener is then failed with pri.
    RequestListener[] rls = takeListeners(false);
    this.status = pri;
    if (rls != null) {
      for (int i = 0; i < rls.length; i++)
        rls[i].fail(pri);
    }
  }

  @Override
  protected int swapState(int state) {
    state = super.swapState(state);
    Object[] os;
    synchronized (lock) {
      // Values are copied under the lock, and setStatus runs only after the lock is released.
      os = routes.valuesArray();
    }
    for (int i = 0; i < os.length; i++)
      ((RequestListener) os[i]).setStatus(status);
    return state;
  }

  private RequestListener[] takeListeners(boolean onlyIfEmpty) {
    // The lock order is sendBytesTimer, then lock, as in createListener calling registerPath.
    // Returns null only when onlyIfEmpty is set and routes remain.
    synchronized (runtime.sendBytesTimer) {
      RequestListener[] ls;
      synchronized (lock) {
        if (onlyIfEmpty && !routes.isEmpty())
          return null;
        ls = new RequestListener[routes.size()];
        routes.copyValuesTo(ls);
        routes.clear();
      }
      // Removes the entry only if it still points here, since getOrCreate may have replaced it.
      if (runtime.sendBytes.lookup(descriptor) == this)
        runtime.sendBytes.remove(descriptor);
      return ls;
    }
  }

  // Accessors used by the router's helper tasks.

  static RequestListener findHandlerOf(HttpRouter router, HttpRequestHeader request, String[] parts) {
    return router.findHandler(request, parts);
  }

  static ResolvableNode descriptorOf(HttpRouter router) {
    return router.descriptor;
  }

  static SocketSystem runtimeOf(HttpRouter router) {
    return router.runtime;
  }

  static RequestListener[] takeListenersOf(HttpRouter router, boolean onlyIfEmpty) {
    return router.takeListeners(onlyIfEmpty);
  }

  static boolean updateStateOf(HttpRouter router, int state) {
    return router.applyStatus(state);
  }
}
