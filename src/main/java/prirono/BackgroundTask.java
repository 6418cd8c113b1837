package prirono;

public class BackgroundTask {
}
