package prirono;

/**
 * What a DelayedRunTask runs its action for; the task only keeps it.
 */
public interface TaskOwner {
}
