/*
 * HTTP listener for one route that answers through a handler supplied by onEvent.
 */
package prirono;

public final class RequestListener extends TaskGroup implements ProtocolListener {

	ValueLookup handler;
	PairComparator filter;
	final ConnectionContext owner;
	HttpRoute address;

	void handleRequest(AbstractHttpResponse response) {
		HttpRequestHeader request = response.getConnection();
		// A request that fails the filter is logged and answered with 404. With no filter, every
		// request passes.
		if (filter==null || filter.isBefore(response.getRequest().root(), response.getResponseDescriptor().root())) {
			
			if (isStopped()) {
				response.sendStatusLine(503, "Service unavailable (listener has shut down)");
			} else if (this.handler==null) {
				response.sendStatusLine(503, "Service unavailable (listener is null)");
			} else if (request.isHead() || request.isSafeMethod() || request.getMethod() == "DELETE") {
				this.handler.handle(response);
			} else {
				int index = handler.lookupIndex(response.getRequestPath());
				if (index>=0) {
					response.sendBody(index, handler);
				} else {
					this.handler.handle(response);
				}
			}
		} else {
			Log2.log("{%]lyF"+response+"{%]AzO", 15, "{%]ZSx");
			response.sendNotFound();
		}
	}
	RequestListener(ConnectionContext owner, HttpRoute address) {
		super(owner.connection);
		this.owner = owner;
		this.address = address;
	}
	@Override
	public void onEvent(ValueLookup handler) {
		this.handler = handler;
	}
	@Override
	public Node getNode() {return getAddress();}
	public HttpRoute getAddress() {return this.address;}
}
