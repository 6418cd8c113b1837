package prirono;

public class SocketSelector {
}
