package prirono;

public class Http10Channel {
}
