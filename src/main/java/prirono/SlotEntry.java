/*
 * Timed cache whose onPut hook clears the pending field of the HttpExchange value and shuts that
 * exchange down.
 */
package prirono;

import prirono.collection.util.TimedCache;

public class SlotEntry extends TimedCache {
    final ClientChannel owner;

    @Override
    protected void onPut(Object key, Object value) {
        HttpExchange exchange = (HttpExchange)value;
        exchange.pending = null;
        exchange.shutdown();
    }

    SlotEntry(ClientChannel owner, Clock clock, long timeout, boolean flag) {
        super(clock, timeout, flag);
        this.owner = owner;
    }
}
