package prirono;

import prirono.collection.util.HashArrayMap;

/**
 * Puts each pair it is given into a map; a later value for the same key replaces the earlier one.
 */
public final class Transformer implements PropertyHandler {
    private final HashArrayMap map;

    public Transformer(HashArrayMap map) {
        this.map = map;
    }

    public void setProperty(String key, String value) {
        map.put(key, value);
    }
}
