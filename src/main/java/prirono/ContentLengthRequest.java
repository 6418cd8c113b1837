/*
 * Wraps an AbstractTransfer. onStart gives the transfer this request's args, mode and a
 * ShutdownTask, then starts it. startRequest, reached through beginTransfer, reads the headers and
 * length. It then fails, finishes with an empty body, or starts a HandshakeStep that reads the
 * body into one buffer.
 */
package prirono;

import prirono.util.ByteSource;
import prirono.util.ByteStream;
import prirono.util.OctoBuffer;

/**
 * Request that reads the headers of another transfer and, when the announced
 * size allows, downloads the whole body into one buffer.
 */
public final class ContentLengthRequest extends
		AbstractRequest {

	public ContentLengthRequest(AbstractTransfer t) {
		super(t.getConfig(), t.owner);
		this.source = t;
		attach(t);
	}

	
	private void startRequest() {
		// Compute response size
		this.response = this.source.getHeaders();
		long size = this.source.getLength();

		// The first check uses maxSize as given; the cap of 536870912 is applied only after the
		// filter, followed by a second check.
		if (size > maxSize) {
			Log2.log((Object) new StringBuilder("{%]asa").append(this).append("{%]ZQw")
					.append(size).append("{%]CUG").toString(), 12, "{%]ZSx");
			applyStatus(40133);
			return;
		}

		if (size == 0L) {
			this.response.setBody((ByteStream) ByteSource.EMPTY);
			applyStatus(40001);
			return;
		}

		// waiting is set before accept so the filter can clear it. A false result gives 40018 if
		// waiting is still set, otherwise 40036. A true result with waiting cleared gives 40025.
		if (this.filter != null) {
			this.waiting = true;
			if (!this.filter.accept(this.response)) {
				applyStatus(this.waiting ? 40018 : 40036);
				return;
			}
			if (!this.waiting) {
				Log2.log((Object) new StringBuilder("{%]oY7").append(this.filter)
						.append("{%]uWl").toString(), 5, "{%]ZSx");
				applyStatus(40025);
				return;
			}
			this.waiting = false;
		}

		if (this.maxSize > 536870912L)
			this.maxSize = 536870912L;

		if (size > this.maxSize) {
			Log2.log((Object) new StringBuilder("{%]v+p").append(this).append("{%]tCY")
					.toString(), 12, "{%]ZSx");
			applyStatus(40133);
			return;
		}

		HandshakeStep step;
		// A known size allocates exactly len bytes and ends with 40001. A negative size starts
		// with an empty buffer, bounded by maxSize | 1 (for example 536870912 becomes 536870913),
		// and ends with 40103.
		if (size >= 0) {
			int len = (int) size;
			step = new HandshakeStep(this,
					new OctoBuffer(len), len, len, 40001);
		} else {
			int len = (int) this.maxSize | 1;
			step = new HandshakeStep(this,
					new OctoBuffer(), len, len, 40103);
		}
		addChild(step);
		step.start();

	}

	

	public String describe() {
		return this.source.getName();
	}

	public String toString() {
		return this.source.translate("");
	}

	@Override
	protected void onStart() {
		this.source.attachments = this.args;
		this.source.state = this.mode;
		this.source.onComplete = new ShutdownTask(this);

		this.source.start();
	}

	static boolean retryAfter(ContentLengthRequest request, int i) {
		return request.applyStatus(i);
	}

	static void beginTransfer(ContentLengthRequest request) {
		request.startRequest();
	}

	static HttpResponse getResponse(ContentLengthRequest request) {
		return request.response;
	}

	static AbstractTransfer getSourceOf(ContentLengthRequest request) {
		return request.source;
	}

	private final AbstractTransfer source;

	private boolean waiting;

	@Override
	public boolean isStreaming() {
		return true;
	}

}
