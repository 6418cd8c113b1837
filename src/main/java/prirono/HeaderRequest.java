package prirono;

public class HeaderRequest {
}
