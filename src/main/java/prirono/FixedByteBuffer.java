package prirono;

public class FixedByteBuffer {
}
