package prirono;

public class PendingRequest {
}
