/*
 * State machine that starts in status 10005 and holds scheduled tasks in a RunnableQueue2 until it
 * leaves that status. After it leaves, scheduled tasks run at once. Status changes are posted to
 * the executor as TaskRunnables and then applied by handleStatus. Failure codes are applied
 * directly; other codes only move the group out of 10005.
 */
package prirono;

public abstract class TaskGroup extends StateMachine implements SocketEndpoint 
{
	@Override
	public Connection2 getConfig() {
		return executor;
	}
	
	@Override
	public final void schedule(Runnable task)	{
		// schedule is meant to be called on the executor's thread, which checkThread tests before
		// the task is handed to the queue.
		executor.checkThread();
		pendingTasks.execute(task);
	}

	public	final	void	start() {
		swapState(10000);
	}

	public	final	void	attach(final SocketEndpoint member,
								   final boolean        enqueueFirst)
	{
		this.enqueue(member);		
		final CloseTask5 onClose = new CloseTask5(this,member,enqueueFirst);
		member.schedule(onClose);
		member.enqueue(onClose);
	}
	
	
	public final	void	setState(int state) {
		applyStatus(state);
	}

	public final	void	postStatus(int newStatus,Node reason) {
		// A 10005 status is never posted, so postStatus cannot return the group to its initial
		// status.
		if ( this.isDone() || newStatus == 10005 )
			return;
		
		executor.submit(new TaskRunnable(this,newStatus,reason));
	}
	
	public final	void	setStatus(int targetValue) {
		postStatus(targetValue,null);
	}
	
	public final	void	runAll(final SocketEndpoint[] m,final Runnable dst) {
		final ConnectTask12 join = new ConnectTask12(this,m,dst);
		for (int i=0; i<m.length; ++i) {
			final SocketEndpoint r = m[i];
			addTask(r);
			r.schedule(join);
		}
	}
	  		
	public final void   	fail(int status) {
		  Assert.check(StatusCodes.isFailureCode(status));
		  postStatus(status,null);
	}
	
	private void handleStatus(int status, Node reason) {
		if ( StatusCodes.isFailureCode(status) )
			applyStatus(status);
		else if ( this.status == 10005 && status != 10005 ) {
			if ( reason != null )
				onFailure(reason);

			swapState(status);
	    }
	}
	
	protected void	onFailure(Node reason) {
	}
	
	@Override
	protected int	swapState(int newStatus) {
		int result = super.swapState(newStatus);
		// After the base swap, the held tasks run if the status is no longer 10005. Later swaps
		// call run again, but it does nothing because the queue has already been cleared.
		if ( status != 10005 ) 
			pendingTasks.run();
		
		return result;
	}
    
	static void	dispatch(TaskGroup x, int newStatus, Node reason) {
		x.handleStatus(newStatus,reason);
	}
	static int	getState(TaskGroup x) {
		return x.status;
	}
	
	protected TaskGroup(Connection2 m) {
		this.executor = m;
		this.enqueue(this.pendingTasks);
		status = 10005;
	} 
	
	private final RunnableQueue2 pendingTasks = new RunnableQueue2(); 
	public	  final	Connection2  executor;

}
