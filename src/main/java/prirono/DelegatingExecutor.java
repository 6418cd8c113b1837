/*
 * Session wrapper that forwards enqueue, cancel and shutdown to its backend and reports its
 * connection as its config.
 */
package prirono;

public class DelegatingExecutor extends ScopedSession implements SslChannel,Connectable{

	public DelegatingExecutor(NetAddress scope,Session session){
		super(scope,session.getState());
	}

	@Override
	public final boolean cancel(Runnable cmd){
		return  backend.cancel(cmd);
	}

	@Override
	public final void shutdown(){
		backend.shutdown();
	}

	/**
	 * Builds a new state from the given session's backend factory and parameters, keeping the
	 * scope but not that session's state object.
	 */
	protected DelegatingExecutor(ScopedSession ss){
		super(ss.scope,ss.backend.factory.createState(ss.backend.params));
	}

	@Override
	public final boolean enqueue(Runnable cmd){
		return backend.enqueue(cmd);
	}

	@Override
	public final Connection2 getConfig(){
		return getConnection();
	}


}
