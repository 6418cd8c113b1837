package prirono;

/**
 * An event for the management thread: a task state that the shutdown executor
 * passes its tasks through.
 */
public abstract class ManagementEvent extends BoolIntAdapter
{
}
