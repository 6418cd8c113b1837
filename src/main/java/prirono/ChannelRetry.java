package prirono;

public class ChannelRetry {
}
