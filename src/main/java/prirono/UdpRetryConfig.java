/*
 * Holds four integers read from an XML node, with a range check, a clamped copy and value
 * equality. Equality and hashCode ignore sessionId, so two configs differing only in id are equal.
 * isValid and clamped use the same bounds, so clamped() always returns a config for which
 * isValid() is true.
 */
package prirono;

import prirono.util.ParseException2;
import prirono.util.ValueParser;
import prirono.util.xml.XmlNode;

public final
      class UdpRetryConfig
{
   public final int tryNext;       // or -1 if none
   public final int maxPositive;
   private final int leastNegative;
   public final int sessionId;

   public static
         UdpRetryConfig parse(XmlNode xmlNode)
               throws ParseException2
   {
      try
      {
         return new UdpRetryConfig(
               ValueParser.getInt(xmlNode, "trynext"),
               ValueParser.getInt(xmlNode, "maxpositive"),
               ValueParser.getInt(xmlNode, "leastnegative"),
               ValueParser.getInt(xmlNode, "id")
         );
      }
      finally
      {
         xmlNode.getAttribute("trynext");
         xmlNode.getAttribute("maxpositive");
         xmlNode.getAttribute("leastnegative");
         xmlNode.getAttribute("id");
      }
   }

   public
   boolean isValid()
   {
      // Example: tryNext -1, maxPositive 100 and leastNegative 1465 is valid; leastNegative may
      // reach 1465, while tryNext and maxPositive stop at 1464.
      return ((tryNext == -1) || ((57 <= tryNext) && (tryNext <= 1464))) &&
             ((57 <= maxPositive) && (maxPositive <= 1464)) &&
             ((57 <= leastNegative) && (leastNegative <= 1465));
   }

   @Override
   public
   boolean equals(Object o)
   {
      boolean r = false;
      if (o instanceof UdpRetryConfig)
      {
         UdpRetryConfig f = (UdpRetryConfig)o;
         r = (tryNext == f.tryNext) && (maxPositive == f.maxPositive) && (leastNegative == f.leastNegative);
      }
      return r;
   }

   UdpRetryConfig(int tryNext,int maxPostive,int minNegative,int sessionId)
   {
      this.tryNext = tryNext;
      this.maxPositive = maxPostive;
      this.leastNegative = minNegative;
      this.sessionId = sessionId;
   }

   public
   UdpRetryConfig clamped()
   {
      // Example: tryNext 2000 becomes 1464 and maxPositive 10 becomes 57, while tryNext -1 is kept
      // as it is, since it marks "none".
      return new UdpRetryConfig(
            (tryNext == -1) ? -1 : Math.max(57, Math.min(1464, tryNext)),
            Math.max(57, Math.min(1464, maxPositive)),
            Math.max(57, Math.min(1465, leastNegative)),
            sessionId);
   }

   @Override
   public
   int hashCode()
   {
      // sessionId is left out, matching equals; int overflow only wraps and keeps the hash
      // consistent.
      return 12398723 * tryNext + 2832277 * maxPositive + leastNegative;
   }

   @Override
   public
   String toString()
   {
      return "PUdpR(tN: " + tryNext + ", mP: " + maxPositive + ", lN: " + leastNegative + ", id: " + sessionId + ")";
   }
}
