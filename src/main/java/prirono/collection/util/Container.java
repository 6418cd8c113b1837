package prirono.collection.util;

public interface Container {
}
