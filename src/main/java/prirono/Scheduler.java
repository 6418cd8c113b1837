package prirono;

public class Scheduler {
}
