package prirono;

import prirono.collection.util.HashArrayMap;

/**
 * Transport factory whose value maps each of the 17 protocol names to its index.
 */
public class DefaultTransport 
    implements ValueProvider {

    /**
     * Gets the value: a map from each protocol name to its index.
     *
     * @return the value
     * @see prirono.ValueProvider#getValue()
     */
    @Override
    public Object getValue() {
        // Fails if the name table length ever differs from the loop bound.
        Assert.check(17 == TransportSettings.protocolNames.length);
        HashArrayMap result = new HashArrayMap();
        for (int i = 0; i < 17; i++) {
            // A null from put proves each name occurs only once. A new map is built on every call.
            Assert.check(result.put(TransportSettings.protocolNames[i],
                            Integer.valueOf(i)) == null);
        }
        return result;
    }

    DefaultTransport() {
    }

}
