package prirono.util;

public class HeapIterator {
}
