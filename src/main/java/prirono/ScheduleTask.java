package prirono;

public class ScheduleTask {
}
