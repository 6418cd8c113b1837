package prirono;

public class HostInfo1 {
}
