package prirono.collection.util;

public class Container {
}
