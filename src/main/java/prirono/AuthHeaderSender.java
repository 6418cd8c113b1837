package prirono;

public class AuthHeaderSender {
}
