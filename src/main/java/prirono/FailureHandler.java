package prirono;

public class FailureHandler {
}
