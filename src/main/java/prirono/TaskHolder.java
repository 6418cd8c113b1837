package prirono;

public class TaskHolder {
}
