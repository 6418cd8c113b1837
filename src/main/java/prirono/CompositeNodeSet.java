package prirono;

public class CompositeNodeSet {
}
