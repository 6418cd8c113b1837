package prirono;

public class InbandHeader {
}
