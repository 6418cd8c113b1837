package prirono;

public class ConfigFlags {
}
