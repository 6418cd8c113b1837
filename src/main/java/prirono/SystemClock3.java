package prirono;

public class SystemClock3
        implements Clock {
    SystemClock3() {}

    @Override
    public long currentTime() {
        return Time.currentTime();
    }
}
