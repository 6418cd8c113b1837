package prirono;

public class DataSink {
}
