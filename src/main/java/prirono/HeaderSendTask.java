package prirono;

public class HeaderSendTask {
}
