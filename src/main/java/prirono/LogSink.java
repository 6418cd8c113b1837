package prirono;

/**
 * Something that log output can go to: a formatter, a log target or the platform.
 */
public interface LogSink {
}
