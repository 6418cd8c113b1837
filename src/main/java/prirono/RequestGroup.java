package prirono;

public class RequestGroup {
}
