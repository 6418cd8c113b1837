package prirono;

public class NetworkContext {
}
