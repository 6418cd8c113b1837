/*
 * Reads named server keys and trusted certificates from the sslconfig child of an XML element, and
 * builds an SSLContext from one key alias plus a comma-separated list of trust aliases. Elements
 * without an alias attribute are skipped, and a repeated alias within either list is a parse
 * error. createContext delegates to defaultInstance when that field refers to another instance.
 */
package prirono;

import java.io.IOException;

import javax.net.ssl.SSLContext;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.collection.util.DelimitedTokenizer;
import prirono.collection.util.HashArrayMap;
import prirono.util.ParseException2;
import prirono.util.PropertyDump;
import prirono.util.xml.XmlElement2;

public final 
      class SslConfig
{
   /**
    * Shared by all instances; when it is set to an instance other than this one, createContext
    * uses that instance's tables instead.
    */
   private static
   SslConfig defaultInstance;

   private final
   HashArrayMap serverKeys;

   private final
   HashArrayMap trustCerts;

   private
   void loadConfig(XmlElement2 root)
         throws ParseException2
   {
      // Both tables are cleared first, so a missing sslconfig element leaves them empty rather
      // than keeping earlier entries.
      serverKeys.clear();
      trustCerts.clear();
      XmlElement2 sslConfig = root.findChildNamed("sslconfig", (XmlElement2)null);
      if (sslConfig != null)
      {
         for (Cursor cursor = sslConfig.getChildrenNamed("sslkey").iterator(); cursor.hasNext(); )
         {
            XmlElement2 key = (XmlElement2)cursor.next();
            String alias = key.getAttribute("alias", (String)null);
            if (alias != null)
            {
               Log2.log((Object) ("{%]4KY" + alias + "{%]Zce" + key), 15, "{%]nFY");
               // put returns the previous value, so a non-null result means this alias already
               // appeared among the sslkey elements.
               if (serverKeys.put(alias, key) != null)
               {
                  throw new ParseException2(root, "Key " + alias + " defined twice.");
               }
            }
         }
         for (Cursor cursor = sslConfig.getChildrenNamed("sslcertificate").iterator(); cursor.hasNext(); )
         {
            XmlElement2 trust = (XmlElement2)cursor.next();
            String alias = trust.getAttribute("alias", (String)null);
            if (alias != null)
            {
               Log2.log((Object) ("{%]74/" + alias + "{%]Zce" + trust), 15, "{%]nFY");
               if (trustCerts.put(alias, trust) != null)
               {
                  throw new ParseException2(root, "\nTrust " + alias + " defined twice.");
               }
            }
         }
      }
   }

   public
   SslConfig(XmlElement2 parent)
         throws ParseException2
   {
      this.serverKeys = new HashArrayMap();
      this.trustCerts = new HashArrayMap();
      loadConfig(parent);
   }

   /**
    * Returns null when the key alias has no entry or the trust list ends up empty; otherwise
    * SslContexts builds the context.
    */
   public
   SSLContext createContext(SslConfig2 config)
         throws IOException
   {
      SSLContext result;
      if ((defaultInstance == null) || (defaultInstance == this))
      {
         XmlElement2 key = (XmlElement2)serverKeys.lookup(config.keyAlias);
         CircularBuffer list = new CircularBuffer(4);
         // Example: trustAliases "a,b" looks up a and then b, in that order; each lookup result is
         // added to the list, even when no certificate was found for the alias.
         for (DelimitedTokenizer tokenizer = new DelimitedTokenizer(config.trustAliases, ','); tokenizer.hasMoreTokens(); )
         {
            String alias = tokenizer.nextToken();
            XmlElement2 trust = (XmlElement2)trustCerts.lookup(alias);
            list.add(trust);
         }
         Log2.log((Object) ("{%]ZDv" + config.keyAlias + "{%]TE3" + key + "{%]zt8" + config.trustAliases + "{%]TE3" + PropertyDump.format(list)), 15, "{%]nFY");
         if ((key == null) || (list.size() == 0))
         {
            Log2.log((Object) ("{%]RT5" + config + "{%]Om5\n"), 15, "{%]nFY");
            result = null;
         }
         else
         {
            result = SslContexts.createContext(key, list);
         }
      }
      else
      {
         // Delegation goes only one level, because defaultInstance's own call passes the check
         // against itself.
         result = defaultInstance.createContext(config);
      }
      return result;
   }
}
