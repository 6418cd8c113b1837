/*
 * Immutable host and port pair that parses "host:port" and bracketed IPv6 text, and prints back in
 * the same form. Equality and hashing use both host and port.
 */
package prirono;

public final class HostPort implements Marker2 {
   private final String host;
   private final int port;

   /**
    * Parses "host:port" or "[ipv6]:port"; dp is used as the port when none is given.
    */
   public HostPort(int dp, String src) throws prirono.util.ParseException2 {
      int colon;
      if(src.startsWith("[")) {
         // 93 is ']': a leading '[' requires a closing bracket.
         colon = src.indexOf(93);
         if(colon < 0) {
            throw new prirono.util.ParseException2("No matching ] found in hostnamePort: " + src);
         }

         // "[::1]" has no port, so the default port applies and the host keeps its brackets.
         if(colon == src.length() - 1) {
            colon = -1;
         } else {
            if(src.charAt(colon + 1) != 58) {
               throw new prirono.util.ParseException2("Must have : after ] in hostnamePort: " + src);
            }

            // Moves to the ':' after ']', so "[::1]:80" splits into "[::1]" and "80".
            ++colon;
         }
      } else {
         // The last colon is used, so an unbracketed "a::1:80" gives host "a::1" and port 80.
         colon = src.lastIndexOf(58);
      }

      if(colon < 0) {
         // A negative default, as passed by the one-argument constructor, makes the port required.
         if(dp < 0) {
            throw new prirono.util.ParseException2("No colon found hostnamePort: " + src);
         }

         this.host = src;
         this.port = dp;
      } else {
         this.port = prirono.util.ValueParser.parseInt(src.substring(colon + 1));
         // The char cast keeps only the low 16 bits, so 70000 and -1 both fail this test.
         if(this.port != (char)this.port) {
            throw new prirono.util.ParseException2("Port " + this.port + " does not fit in 16 bits");
         }

         this.host = src.substring(0, colon);
      }
   }

   public HostPort(String host, int port) {
      // Unbracketed IPv6 gets brackets, so toString yields "[::1]:80" that parses back.
      this.host = bracketIpv6(host);
      this.port = port;
   }

   public HostPort(String src) throws prirono.util.ParseException2 {
      this(-1, src);
   }

   @Override
   public String toString() {
      return this.host + ":" + this.port;
   }

   public static String bracketIpv6(String ip) {
      return !ip.startsWith("[") && ip.indexOf(58) >= 0?"[" + ip + "]":ip;
   }

   @Override
   public boolean equals(Object other) {
      return !(other instanceof HostPort)?false:this.host.equals(((HostPort)other).host) && this.port == ((HostPort)other).port;
   }

   public String getHost() {
      return this.host;
   }

   @Override
   public int hashCode() {
      return this.host.hashCode() + this.port;
   }

   public int getPort() {
      return this.port;
   }
}
