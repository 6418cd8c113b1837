package prirono;

/**
 * Opens named tunnels: a BaseTunnel on an executor that runs its task on each tick.
 */
public interface ConnectionFactory {
	BaseTunnel open(Connection2 connection, String name, Runnable tick);
}
