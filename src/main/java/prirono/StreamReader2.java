/*
 * Session over a Connection that reads into OctoBuffer or ByteSource targets, flushes writes and
 * records the local and remote addresses. Each read path sets a flag and then asks the connection.
 * An IOException is logged and closes the session, and the read still reports how much arrived.
 * handle requires the cache context's thread. Data from any other Connection2 shuts this reader
 * down and reposts the work there through a ReconnectTask4. The addresses come from initFrames,
 * called by the constructor and by seekTo.
 */
package prirono;

import java.io.IOException;
import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

public final class StreamReader2 extends ManagedConnection2 implements Session3 {

	private HostPort2 headKey;
	private HostPort2 tailKey;

	final ChannelSession cache;
	
	public int read(OctoBuffer b) {
		// Uses a default cap of 100000 per read.
		return read(b, 100000);
	}


	@Override
	public int read(OctoBuffer dst, int length) {
		// Returns -1 once shut down, with nothing read. A read keeps the read callback set, as in
		// MultiSourceStream.
		readCancelled = true;
		int size = readBounded(dst, length);
		// The check comes after the read, so a shutdown seen then also clears the write handler.
		if (shutDown)
			setWriteHandler((Callback2) null);
		return size;
	}

	private int readBounded(OctoBuffer dst, int length) {
		int size = -1;
		if (!shutDown) {
			// Flag 4 marks an OctoBuffer read of positive length; readBuffered sets flag 8 instead
			// when the ByteSource has data available.
			if (length > 0)
				setFlags(4);
			int oldLim = dst.available();

			try {
				size = source.write(dst, length);
			} catch (IOException ioe) {
				handleIoError(ioe);
				// On failure the result is how much dst's available count grew, for example 40
				// before and 100 after gives 60.
				size = dst.available() - oldLim;
			}
		}

		return size;
	}

	/** Handle read failure */
	private void handleIoError(IOException ioe) {
		Log2.log(ioe, new StringBuilder("{%]JLY").append(this).append("{%]CuO").toString(), 15, "{%]ZSx");
		close();
	}

	@Override
	public int read(ByteSource dst) {
		int size = readBuffered(dst);
		if (shutDown)
			removeListener((Stoppable) null);
		return size;
	}

	@Override
	public int read(ByteSource dst, int length) {
		int size;
		// If dst holds no more than length, it is passed whole. Otherwise only a length-sized
		// slice is passed and dst then skips the returned size, for example available 500 and
		// length 200 passes a 200 slice.
		if (dst.available() <= length) {
			size = read(dst);
		} else {
			size = read(dst.slice(length));
			dst.skip((long) size);
		}
		return size;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		return read((ByteSource) new OctoBuffer(b, off, len));
	}

	private int readBuffered(ByteSource dst) {
		int oldLim = dst.available();
		if (oldLim > 0)
			setFlags(8);
		try {
			return source.read(dst);
		} catch (IOException ioe) {
			handleIoError(ioe);
			// Here the result is the drop in available, the opposite direction from readBounded.
			return oldLim - dst.available();
		}
	}

	public boolean beginRead() throws IOException {
		setFlags(2);
		return initFrames(source.isReady());
	}

	@Override
	public boolean handle(Connection2 src, OctoBuffer data,
			DataListener callback) {
		this.cache.context.checkThread();
		trace("{%]CwU");

		if (shutDown) {
			return false;
		}

		if (src == this.cache.context) {
			callback.handle(data, this);
		} else {
			// Kill this connection
			shutDown = true;
			synchronized (this.cache.syncLock) {
				if (this.current != null)
					this.current.cancel();
				cache.pendingWrites.remove(this);
			}
			markShutDown();

			// If src accepts the ReconnectTask4, the data counts as handled there; otherwise the
			// connection is closed and false is returned.
			if (src.submit(new ReconnectTask4(this, src, callback,
					data))) {
				return true;
			}
			Log2.log((Object) new StringBuilder("{%]WEK").append(this).append("{%]msy")
					.append(src).toString(), 15, "{%]8jh");
			source.close();
			return false;
		}
		return true;
	}

	public String toString() {
		return (this.source == null) ? new StringBuilder(super.toString())
				.append("{%]/e/").toString()
				: new StringBuilder("{%]s2W").append(this.source.getAddress2())
						.append("{%]YVa").append(this.source.getEndpoint())
						.toString();
	}

	public ResolvableNode responseRoute() {
		return new TcpAddress2(headKey);
	}

	public ResolvableNode requestRoute() {
		return new TcpAddress2(tailKey);
	}

	public int getMaxSegment() {
		return 536;
	}

	@Override
	public void flushPending() {
		// Only an open session flushes, and the listener is cleared even when the flush failed.
		if (isOpen()) {
			try {
				source.flush();
			} catch (IOException ioe) {
				handleIoError(ioe);
			}
			removeListener((Stoppable) null);
		}
	}

	private boolean initFrames(boolean b) throws IOException {
		boolean ok = false;
		if (b) {
			headKey = source.getAddress2();
			tailKey = source.getEndpoint();

			// Missing addresses are replaced by fixed placeholders
			if(headKey == null){
				Log2.log((Object) new StringBuilder("{%]2qz").append("{%]1N3").append(tailKey).toString(), 138,
						"{%]8jh");
				headKey = new HostPort2(2131560521, 0);
			}
			
			if(tailKey == null){
				Log2.log((Object) new StringBuilder("{%]5TO").append("{%]QGW").append(headKey).toString(), 138,
						"{%]8jh");
				tailKey = new HostPort2(-1442906114, 65534);
			}
			
			ok = true;

		}
		return ok;
	}
	
	

	static ChannelSession getCache(StreamReader2 reader) {
		return reader.cache;
	}

	public Object get(int key, Object attach) {
		return this.source.setAttribute(key, attach);
	}

	public boolean seekTo(HostPort2 ha) throws IOException {
		// The selector takes the channel only without blocking, so the connect never blocks either:
		// a pending connect completes through the selector.
		this.source.setBlocking(false);
		return initFrames(this.source.connect2(ha));
	}

	public boolean isSecure() {
		return true;
	}

	static Connection getSource(StreamReader2 reader) {
		return reader.source;
	}

	StreamReader2(ChannelSession cache, Connection c, boolean b)
			throws IOException {
		super(cache, c);
		this.cache = cache;
		this.source = c;
		initFrames(b);
	}

	private final Connection source;

}
