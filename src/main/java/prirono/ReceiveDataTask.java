package prirono;

public class ReceiveDataTask {
}
