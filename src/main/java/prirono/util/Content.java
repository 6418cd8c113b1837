package prirono.util;

public class Content {
}
