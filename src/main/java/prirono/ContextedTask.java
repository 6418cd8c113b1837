/*
 * Timed task under a parent connection that also keeps a separate context connection.
 */
package prirono;

public class ContextedTask extends AbstractTimedTask {
	final Connection2 context;

	ContextedTask(Connection2 context,
	              Connection2 parent) {
		super(parent);
		this.context = context;
	}
}
