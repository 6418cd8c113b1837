package prirono;

/**
 * A service that ends with a problem: the first problem reported, by itself or by a child, is kept,
 * and a child that ends ends this handler with the child's code.
 */
public abstract class BaseTaskHandler extends Service2 {

	/**
	 * Keeps the first problem it is given.
	 */
	static final class ProblemSlot {
		Problem2 problem;

		void update(Problem2 p) {
			if (problem == null) {
				problem = p;
			}
		}
	}

	final ProblemSlot queue3 = new ProblemSlot();

	public BaseTaskHandler(Connection2 connection) {
		super(connection);
	}

	public Problem2 getProblem() {
		return queue3.problem;
	}

	static void applyCode(BaseTaskHandler owner, int code) {
		if (StatusCodes.isFailureCode(code)) {
			owner.applyStatus(code);
		}
	}

	/**
	 * Ends with the problem, as a protocol failure (40029).
	 */
	public void fail(Problem2 problem) {
		queue3.update(problem);
		applyStatus(40029);
	}

	protected final void fail(int code) {
		applyStatus(code);
	}

	protected final void finish(Problem2 problem) {
		fail(problem);
	}

	/**
	 * The child is shut down with this handler, and its end ends this handler.
	 */
	protected final void addChild(CombinedHandler child) {
		dispatch(child);
		child.enqueue(new StateWatcher(this, child));
	}

	/**
	 * The task runs once this handler has ended.
	 */
	protected final void addChild(Runnable task) {
		enqueue(task);
	}

	protected final void addCloseTask(Runnable task) {
		enqueue(task);
	}

	protected final void addNamedTask(Runnable task) {
		enqueue(task);
	}

	/**
	 * The channel has sent its open: it runs from now on.
	 */
	protected final void notifyOpened(XmlElementHandler channel) {
		channel.start();
	}

	/**
	 * The channel's close has been handled: it ends normally unless it has ended already.
	 */
	protected final void notifyClosed(XmlElementHandler channel) {
		channel.applyStatus(40001);
	}
}
