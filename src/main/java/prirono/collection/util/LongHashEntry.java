package prirono.collection.util;

public class LongHashEntry {
}
