package prirono;

public class TimeKeeper {
}
