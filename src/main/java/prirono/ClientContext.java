package prirono;

public class ClientContext {
}
