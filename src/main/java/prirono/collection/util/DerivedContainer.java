/*
 * Marker interface that adds no members to Container.
 */
package prirono.collection.util;

public interface DerivedContainer extends Container {}
