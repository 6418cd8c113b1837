package prirono;

public class IoRequest {
}
