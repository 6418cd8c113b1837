package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

/**
 * Reads go through ReadLoop and writes through HttpWriter. The response route is built locally on
 * HostPort2.ANY.
 */
public final class ClientSession extends AbstractStream {
	private final ReadLoop sender;
	private final HttpWriter receiver;
	private final HttpStreamTransport inbound;
	private final HttpStreamTransport outbound;
	private final Connection2 context;
	private final HttpRoute host;
	private FrameHeader buffer;

	private boolean closing=false;
	/**
	 * Set by HttpWriter once anything was asked to be written.
	 */
	boolean hasWritten;
	private final Runnable flushTask=new PumpTask(this);
	public ClientSession(Connection2 base, HttpStreamTransport request, HttpRoute response, int receiveSize, int sendSize) {
		this.buffer=new FrameHeader(receiveSize,sendSize);
		this.host=response;
		this.inbound = request;
		HostPort2 local=HostPort2.ANY;
		HttpRoute route = new HttpRoute(local, "/(client)",
				"http://"+local.toString());
		this.outbound = new HttpStreamTransport(route);		
		this.context = base;
		this.sender=new ReadLoop(this);
		this.attachStream(sender);
		sender.start();
		this.receiver=new HttpWriter(this,base);
		this.attachStream(receiver);
		receiver.start();
		attachTask(base.wrap(flushTask));
	}
	/**
	 * Always returns null, whatever the timeout or mask.
	 */
	@Override
	public Object get(int timeout, Object mask) {
		return null;		
	}
	@Override
	public ResolvableNode requestRoute() {
		return inbound;
	}
	@Override
	public Connection2 getConfig() {
		return context;
	}
	@Override
	public ResolvableNode responseRoute() {
		return outbound;
	}
	@Override
	public int available() {
		// Reports a fixed 32768 regardless of buffered data.
		return 32768;
	}
	@Override
	public int read(OctoBuffer destination, int flags) {
		return sender.read(destination,flags);
	}
	@Override
	public int write(ByteSource source, int roomFlags) {
		return receiver.write(source, roomFlags);
	}
	@Override
	public void setWriteHandler(Callback2 handler) {
		// Handlers are also forwarded to the ReadLoop, so both notify the same callback.
		super.setWriteHandler(handler);
		sender.setWriteHandler(handler);
	}
	@Override
	public void setReadyHandler(Callback2 handler) {
		super.setReadyHandler(handler);
		sender.setReadyHandler(handler);
	}
	@Override
	protected void onCallbackChanged() {
		// PumpTask clears the closing flag when it runs, so flushTask is queued at most once at a
		// time.
		if (!closing) {
			this.getConfig().runLater(flushTask);
			closing=true;			
		}
	}
	@Override
	protected void onClose() {
		// Closing finishes only the writer; the reader is left running.
		receiver.close();
	}
	private void shutdownReceiver() {
		detachStream(receiver);
		receiver.shutdown();
	}
	private void shutdownSender() {
		detachStream(sender);
		sender.shutdown();
	}
	/**
	 * The writer takes data again: flushTask is queued, as on a callback change.
	 */
	void resume() {
		onCallbackChanged();
	}
	static void flushReceiver(ClientSession session) {
		session.shutdownReceiver();
	}
	static HttpRoute hostOf(ClientSession session) {
		return session.host;
	}
	static void setClosing(ClientSession session, boolean closing) {
		session.closing = closing;
	}
	static HttpWriter receiverOf(ClientSession session) {
		return session.receiver;
	}
	static void flushSender(ClientSession session) {
		session.shutdownSender();
	}
	static FrameHeader bufferOf(ClientSession session) {
		return session.buffer;
	}
	/**
	 * The session as toString gives it, marked when it is closing.
	 */
	String describe() {
		return closing ? this + " (closing)" : toString();
	}
	@Override
	public String toString() {
		String res=new StringBuilder("{%]Gt4").append(responseRoute())
			.append("{%]3bL").append(requestRoute()).toString();
		return res;
	}

}
