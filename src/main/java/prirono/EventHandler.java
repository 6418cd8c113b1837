/*
 * Callback receiving a transformer, text builder, packet record and time for one result.
 */
package prirono;

import prirono.util.TextBuilder;

public interface EventHandler {
    void onResult(StringTransformer transformer, TextBuilder builder, Packet record, long time);
}
