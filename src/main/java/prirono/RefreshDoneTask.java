package prirono;

public class RefreshDoneTask {
}
