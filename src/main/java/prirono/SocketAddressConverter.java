/*
 * Converts between HostPort2 and java.net socket addresses; toHostPort casts to InetSocketAddress,
 * so any other SocketAddress subtype throws ClassCastException.
 */
package prirono;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

public final
      class SocketAddressConverter
{
   public static
   HostPort2 toHostPort(SocketAddress socketAddress)
   {
      InetSocketAddress soa = (InetSocketAddress)socketAddress;
      return new HostPort2(soa.getAddress(),soa.getPort());
   }

   public static
   SocketAddress toSocketAddress(HostPort2 addr)
   {
      return new InetSocketAddress(addr.getInetAddress(),addr.getPort());
   }
}
