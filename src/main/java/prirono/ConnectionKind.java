/*
 * Setting that is enabled only for nodes whose runtime type is TcpAddress2 or UdpEndpoint.
 */
package prirono;

public
class ConnectionKind
      extends
      Setting
{
   ConnectionKind(String sym,int flags)
   {
      super(sym,flags);
   }

   @Override
   public
   boolean isEnabled(Node n)
   {
      return (n instanceof TcpAddress2) || (n instanceof UdpEndpoint);
   }
}
