package prirono;

public class InitResponseHandler {
}
