package prirono;

public class SegmentPolicy {
}
