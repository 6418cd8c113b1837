package prirono;

public class ClosedException {
}
