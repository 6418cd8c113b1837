package prirono;

public class EmptyResult {
}
