/*
 * Continues a port connect after a response. Code 40001 leads to PortAddress.tryConnectFor with
 * the stored listener, context and options; any other code goes to the listener's fail.
 */
package prirono;

public class ResponseHandler4 implements Runnable
{

	@Override
	public void run() {
		if (response.getCode() != 40001)
			listener.fail(response.getCode());
		else
			PortAddress.tryConnectFor(owner, listener, session, context);

	}
	
	ResponseHandler4(PortAddress portAddress, AsyncStateBase response, ResponseHandler listener,
			ConnectionContext session, ConnectOptions context)
	{
	    owner = portAddress;
	    this.response = response;
	    this.listener = listener;
	    this.session = session;
	    this.context = context;
	}
	
	final PortAddress owner;
	private final AsyncStateBase response;
	private final ResponseHandler listener;
	private final ConnectionContext session;
	private final ConnectOptions context;

}
