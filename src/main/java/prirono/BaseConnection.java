/*
 * Base for connections that receive one response source. setResponse stores a good response as
 * pending and completes with 40001, turns a failed response into a failure, or shuts the response
 * down when the connection has already finished. refresh completes with 40018 and shuts down any
 * pending source.
 */
package prirono;

public abstract class BaseConnection extends TypedListenerBase implements
DuplexLink,Connectable,Refreshable,MarkerInterface{

	@Override
	public final void refresh(){
		complete(40018);
		if(pending!=null){
			pending.shutdown();
			pending=null;
		}
	}

	@Override
	public final void start(){
	}

	/**
	 * A second response while one is pending trips the assertion; a response arriving after
	 * completion is shut down instead of stored.
	 */
	protected final void setResponse(DataSource response){
		if(pending!=null){
			Assert.checkWithMessage(false,this
							+"{%]p1h"+response+
							"{%]xm7"+pending);
		}
		if(isDone()){
			Log2.log("{%]4Lx"+response,15,"{%]ZSx");
			response.shutdown();
		}else{
			if(StatusCodes.isFailure(response)){
				fail(response.getCode());
			}else{
				pending=response;
				if(context.system.socketSettings.logEnabled){
					Log2.log("{%]a2+"+route+
									"{%]Euh"+response,15,"{%]ZSx");
				}
				complete(40001);
			}
		}
	}

	public final void setRoute(Node route2){
		route=route2;
	}

	@Override
	public final String toString(){
		return "{%]zkX"+route;
	}

	public final void fail(int cd){
		// 40001 and non-failure codes are not accepted as failure reasons, so they are logged and
		// replaced by 40029.
		if(cd==40001||!StatusCodes.isFailureCode(cd)){
			Log2.log(this+"{%]UWK"+
			StatusCodes.describeCode(cd),5,"{%]ZSx");
			cd=40029;
		}
		complete(cd);
	}


	@Override
	public final Connection2 getConfig(){
		return context.connection;
	}




	public final ConnectionContext context;
	protected Node route;
	private Finishable pending;

	protected BaseConnection(ConnectionContext context,Node route2){
		super();
		this.context=context;
		this.route=route2;
	}

}
