/*
 * Builds a NodeListener from a service name and a map of property names.
 */
package prirono;

import prirono.collection.util.MapCollection;

public interface ConfigFactory2
{ public static final Object DEFAULT_FLAGS=6;
    NodeListener create(String serviceName,MapCollection propertyNames);
}
