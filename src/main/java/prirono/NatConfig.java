package prirono;

public class NatConfig {
}
