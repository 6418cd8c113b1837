package prirono;

public class ServerChannel {
}
