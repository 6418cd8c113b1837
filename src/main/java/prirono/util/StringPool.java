package prirono.util;

public class StringPool {
}
