package prirono;

public class Cancellable {
}
