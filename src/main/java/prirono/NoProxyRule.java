/*
 * Proxy setting that sends routes to a listed set of networks without a proxy. The network map
 * comes from socket settings or from a noProxy XML element, and toNode writes the same element
 * back. A udp mode picks the priority and says whether plain TCP addresses are reached directly.
 */
package prirono;

import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlElement2;

public final class NoProxyRule extends ProxyConfig {
   private final int udpMode;
   /**
    * Network names mapped to their IP addresses; the socket-settings constructor keeps that map's
    * reference rather than building a new one.
    */
   private final prirono.collection.util.HashArrayMap  networks;
   /**
    * Computed once at construction, so hashCode reflects the state at that time.
    */
   private final int hash;

   @Override
   public XmlNode toNode() {
      XmlNode node = new XmlNode("noProxy");
      node.setAttribute("udp", "" + udpMode);
      prirono.collection.util.BidirectionalCursor cursor = networks.copyIterator();

      while(cursor.hasNext()) {
         String name = (String)cursor.next();
         IpAddress address = (IpAddress)cursor.currentValue();
         node.addChild(new XmlNode("pnet").setAttribute("name", name).setAttribute("ip", address.toString()));
      }

      return node;
   }

   public NoProxyRule(int udpMode, SocketSystem sockets) {
      this.udpMode = udpMode;
      this.networks = sockets.socketSettings.attributes;
      this.hash = this.hashWithSalt();
   }

   /**
    * Walks up to the root node and decides from its type and network whether it is reached without a proxy.
    */
   @Override
   public ConnectOptions resolve(Node route) {
      ConnectOptions settings = null;

      Node parent;
      // Decisions are made on the outermost node of the route chain.
      while((parent = route.getParent()) != null) {
         route = parent;
      }

      Object net = route.getValue(Setting.pnet);
      // A root without a pnet value, or one whose value the map contains, is handled here; any
      // other network gets null.
      if(net == null || this.networks.contains(net)) {
         // UDP endpoints always get DEFAULT; TCP addresses get null when udpMode is 0 and DEFAULT
         // otherwise; other nodes go to resolveAll.
         return route instanceof UdpEndpoint?ConnectOptions.DEFAULT:(route instanceof TcpAddress2?(this.udpMode == 0?null:ConnectOptions.DEFAULT):resolveAll(route));
      } else {
         return settings;
      }
   }

   NoProxyRule(XmlElement2 src) throws prirono.util.ParseException2 {
      // The element must be named noProxy; each pnet child needs a name and an ip attribute.
      src.checkName("noProxy");
      this.udpMode = prirono.util.ValueParser.getInt(src, "udp");
      this.networks = new prirono.collection.util.HashArrayMap();
      prirono.collection.util.Cursor cursor = src.getChildrenNamed("pnet").iterator();

      while(cursor.hasNext()) {
         XmlElement2 e = (XmlElement2)cursor.next();
         this.networks.put(e.getRequiredAttribute("name"), prirono.util.ValueParser.getAddress(e, "ip"));
      }

      this.hash = this.hashWithSalt();
   }

   @Override
   public String toString() {
      return this.toNode().toString();
   }

   @Override
   public boolean isEnabled() {
      return true;
   }

   @Override
   public int hashCode() {
      return this.hash;
   }

   @Override
   public int getPriority() {
      // udpMode 2 gives priority 1464; every other mode gives 1272.
      return this.udpMode == 2?1464:1272;
   }

   @Override
   public boolean isDirect() {
      return this.udpMode != 0;
   }
}
