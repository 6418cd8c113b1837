package prirono.util;

public class Description {
}
