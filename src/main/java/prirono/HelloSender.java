package prirono;

public class HelloSender {
}
