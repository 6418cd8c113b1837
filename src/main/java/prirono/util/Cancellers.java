package prirono.util;

public class Cancellers {
}
