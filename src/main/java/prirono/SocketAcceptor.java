package prirono;

public class SocketAcceptor {
}
