package prirono.util.xml;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;

/**
 * The entities that XML predefines, by the character they stand for.
 */
public final class XmlEntities {

   /**
    * Entity names without '&amp;' and ';', keyed by Character.
    */
   public static final MapCollection ENTITIES;

   static {
      HashArrayMap m = new HashArrayMap(8);
      m.put(Character.valueOf('&'), "amp");
      m.put(Character.valueOf('<'), "lt");
      m.put(Character.valueOf('>'), "gt");
      m.put(Character.valueOf('"'), "quot");
      m.put(Character.valueOf('\''), "apos");
      ENTITIES = m;
   }

   private XmlEntities() {
   }
}
