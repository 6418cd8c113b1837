/*
 * Applies one setting to a mutable map: a non-null value is put under the setting key, and a null
 * value removes that key. A non-null value the key rejects is logged at construction but still
 * stored.
 */
package prirono;

import prirono.collection.util.MutableMap;

public final class AttributeEntry extends TransformOption {

    private final Object key, value;

    public AttributeEntry(final Object value, final Setting key) {
        super(false);
        if (value != null && !key.isValid(value))
            Log2.logCoded(key + "{%]+/4" + value, 5, "{%]ZSx");
        this.key = key;
        this.value = value;
    }

    @Override
    protected void applyTo(final MutableMap map) {
        if (this.value == null) {
            map.remove(this.key);
        } else {
            map.put(this.key, this.value);
        }
    }

}
