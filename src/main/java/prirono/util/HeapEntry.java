package prirono.util;

public class HeapEntry {
}
