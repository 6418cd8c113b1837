/*
 * Describes a UDP endpoint by host and port and opens connections to it. createTask connects
 * directly when the context is its own root or the inSocketCore setting is absent; otherwise it
 * chains the request through the root via ChainedRequest. createBase first translates the address
 * through adConfig. matches and hashCode depend on the address alone, and copyWith returns this
 * when normalising leaves the attributes unchanged.
 */
package prirono;

import prirono.collection.util.MapCollection;
import prirono.collection.util.HashArrayMap;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

public final
      class UdpEndpoint
      extends
      ProtocolFactory
{
   public final
   HostPort2 address;

   /**
    * Only the private constructor, used by copyWith, can set this to true; the public constructor
    * always sets false, and copies keep the value.
    */
   public final
   boolean useCache;

   /**
    * Compatible only with another UdpEndpoint whose address matches the address resolved for
    * context p, not this endpoint's own address.
    */
   @Override
   public
   boolean isCompatible(ConnectionContext p,ProtocolFactory f)
   {
      return (f instanceof UdpEndpoint) && ((UdpEndpoint)(f)).address.matchesAddress(resolveLink(p));
   }

   public
   UdpEndpoint(HostPort2 addr)
   {
      super(null);
      this.address = addr;
      this.useCache = false;
   }

   @Override
   public
   ResponseHandler createTask(ConnectionContext o,ConnectOptions options)
   {
      if (o.system.socketSettings.logEnabled)
      {
         Log2.log((Object) ("{%]Z1I" + this),15,"{%]ZSx");
      }
      ResponseHandler r;
      // Connects directly when the context is the local origin or inSocketCore is not set. Otherwise the
      // request is chained through the parent.
      if ((o.root == o) || (getSetting(Setting.inSocketCore) == null))
      {
         r = new ResponseHandler(o,this);
         if (options == null)
         {
            // Without options, no connection is tried and the handler fails with 40027.
            r.fail(40027);
         }
         else
         {
            if (options.isVerbose())
            {
               Log2.logFor(options,"{%]XeH" + this,5,"{%]ZSx");
            }
            ConnectionFactory4 factory = o.system.connections;
            IpAddress host = resolveLink(o);
            if (host != null)
            {
               int[] ports = o.system.socketSettings.ports;
               // Example: with ports {p1, p2}, p1 is tried first; if its frame is pending, it is
               // handed over and p2 is never tried. If no port yields a pending frame, a direct
               // socket connection to the host is used.
               for (int i = 0; i < ports.length; i++)
               {
                  HostPort2 target = new HostPort2(host,ports[i]);
                  AbstractFrame frame = factory.connectToAddress(o,new UdpEndpoint(target));
                  if (frame.isPending())
                  {
                     r.handleResponse(frame);
                     return r;
                  }
               }
               r.handleResponse(factory.connectToSocket(o,host));
               return r;
            }
            // Reached only when resolveLink returns null; the failure is logged together with the
            // pnet setting.
            Log2.log((Object) ("{%]QVq" + this + "{%]SRz" + getSetting(Setting.pnet)),12,"{%]ZSx");
            r.fail(40027);
         }
      }
      else
      {
         r = ChainedRequest.create(o,o.root,options,this);
      }
      return r;
   }

   private
   IpAddress resolveLink(ConnectionContext o)
   {
      IpAddress r;
      // Without pnet the client's local address is mapped through adConfig. With one, the
      // network is looked up in the srcaddr.<name> attributes, and either path may give null.
      String t = (String)getSetting(Setting.pnet);
      if (t == null)
      {
         IpAddress ip = o.system.getAddress();
         r = o.system.socketSettings.adConfig.translate(ip);
      }
      else
      {
         r = (IpAddress)o.system.socketSettings.attributes.lookup(t);
      }
      return r;
   }

   private
   UdpEndpoint(HostPort2 a,boolean useCache,MapCollection attributes)
   {
      super(attributes);
      this.address = a;
      this.useCache = useCache;
   }

   @Override
   public
   AbstractFrame createBase(ConnectionContext o)
   {
      if (o.system.socketSettings.logEnabled)
      {
         Log2.log((Object) ("{%]rN1" + this),15,"{%]ZSx");
      }
      // When translateEndpoint returns the same object, no mapping applies and this endpoint is
      // reused. Otherwise a new endpoint for the translated address is built, with no attributes
      // and useCache false.
      HostPort2 translated = o.system.socketSettings.adConfig.translateEndpoint(address);
      return o.system.connections.connectToAddress(o,(translated == address) ? this : new UdpEndpoint(translated));
   }

   public final
   void writeFields(HashArrayMap x)
   {
      // The address is written under key ipp before the shared options.
      x.put("ipp",address.toString());
      writeOptions(x);
   }

   @Override
   public
   TextAppender transform(TextAppender out)
   {
      return out.appendOrNull("UDP:").appendObject(address);
   }

   @Override
   public
   boolean matches(Object o)
   {
      boolean r;
      if (!(o instanceof UdpEndpoint))
      {
         r = false;
      }
      else
      {
         UdpEndpoint other = (UdpEndpoint)o;
         r = address.matches(other.address);
      }
      return r;
   }

   @Override
   public
   int getVersion()
   {
      return 0;
   }

   @Override
   public
   int getPriority()
   {
      return 0;
   }

   @Override
   public
   int hashCode()
   {
      // Hashes only the address, in line with matches; mix XORs it with a fixed constant.
      return mix(address.hashCode());
   }

   @Override
   public
   Node getParent()
   {
      return null;
   }

   @Override
   public
   int getFlags()
   {
      return 1;
   }

   @Override
   protected
   XmlNode toXml(HashArrayMap x)
   {
      writeFields(x);
      return new XmlNode("udp",x);
   }

   static
   int mix(int x)
   {
      return 0x27839d91 ^ x;
   }

   @Override
   public
   HostPort2 root()
   {
      return address;
   }

   /**
    * The normalised attributes are compared by reference, so getting back the same map returns
    * this endpoint itself.
    */
   @Override
   public
   ProtocolFactory copyWith(TransformOption option)
   {
      MapCollection t = option.normalize(this);
      return (t != attributes) ? new UdpEndpoint(address,useCache,t) : this;
   }
}
