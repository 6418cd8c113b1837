/*
 * Transform option that copies every entry of a fixed map collection into the result map when
 * applied, passing false to its base constructor.
 */
package prirono;

import prirono.collection.util.MapCollection;
import prirono.collection.util.MutableMap;

public final class CollectionOption extends TransformOption {
    private final MapCollection collection;
 
    public CollectionOption(MapCollection collection) {
        super(false);
        this.collection = collection;
    }
    
    @Override
    protected void applyTo(MutableMap result) {
        result.putAll(collection);
    }
}
