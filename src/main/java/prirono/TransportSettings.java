package prirono;

public class TransportSettings {
}
