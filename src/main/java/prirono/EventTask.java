package prirono;

public class EventTask {
}
