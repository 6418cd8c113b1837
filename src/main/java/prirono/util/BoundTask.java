package prirono.util;

import prirono.collection.util.MultiValueMap;

/**
 * Undoes one binding when it runs: the value is taken off the map under its key.
 */
public class BoundTask implements Runnable {

    private final MultiValueMap map;
    private final Object key;
    private final Object value;

    @Override public void run() {
        map.remove(key, value);
    }

    @Override public String toString() {
        return "BoundTask(" + key + " -> " + value + ")";
    }

    BoundTask(MultiValueMap map, Object key, Object value) {
        this.map = map;
        this.key = key;
        this.value = value;
    }
}
