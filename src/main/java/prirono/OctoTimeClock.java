package prirono;

public class OctoTimeClock {
}
