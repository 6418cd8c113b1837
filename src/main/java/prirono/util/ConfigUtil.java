package prirono.util;

public class ConfigUtil {
}
