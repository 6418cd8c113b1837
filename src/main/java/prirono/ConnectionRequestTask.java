/*
 * Drives one request for a MediaSource. The constructor wraps the request in a
 * ContentLengthRequest when the source is resumable. onStart installs this task as the request's
 * filter, completion runnable and size callback, then starts it. Headers reach accept, and the
 * finished request reaches run. Both map owner.checkResponse to a status via applyStatus.
 * setActive switches between the connect or default timeout before data arrives and the read
 * timeout once data flows.
 */
package prirono;

public final class ConnectionRequestTask extends GroupedEntry implements
		PacketFilter, IntCallback, Runnable {

	@Override
	public boolean accept(HttpResponse response) {
		attach((TaskQueue2) request);

		logResponse(response);

		int status = owner.checkResponse(request, response);
		switch (status) {
		// The headers are accepted: the request stays a running child and the read timeout
		// applies.
		case 40001:
			addChild(request);
			setActive(true);
			return true;
		// The request is shut down, but the owner still gets the response and the task ends with
		// 40001, not 40021.
		case 40021:
			request.shutdown();
			owner.onResponse(response, this);
			applyStatus(40001);
			return false;
		case 40036:
			owner.onResponse(response, this);
			break;
		default:
			Log2
					.log((Object) new StringBuilder("{%]QHf").append(
							request.describe()).append("{%]Zce").append(
							StatusCodes.describeCode(status)).toString(), 12,
							owner.sourceName);
			request.shutdown();
			break;
		}
		applyStatus(status);
		return false;
	}

	@Override
	protected void onStart() {
		setActive(false);
		Log2.log((Object) new StringBuilder(new StringBuilder(
				String.valueOf(this.owner)).toString()).append("{%]LqL")
				.append(this.request.describe()).toString(), 15,
				this.owner.sourceName);

		this.request.mode = this.owner;
		this.request.filter = this;
		this.request.callback = this;

		this.request.enqueue((Runnable) this);
		this.request.start();
	}

	private void setActive(boolean active) {
		if (!active) {
			if (request.isStreaming())
				scheduleAfter(owner.connectTimeout);
			else
				scheduleAfter(owner.defaultTimeout);

			// While waiting, startTime lies minDelay past now; once active it becomes
			// Long.MAX_VALUE.
			startTime = scheduler.currentTime() + owner.minDelay;
		} else {
			scheduleAfter(owner.readTimeout);
			startTime = Long.MAX_VALUE;
		}
	}

	ConnectionRequestTask(MediaSource s, ConnectOptions args,
			HttpRoute addr) {
		super(s);
		this.owner = s;
		ConnectionContext env = this.scheduler.getTransport();
		if (this.owner.isResumable()) {
			this.request = new ContentLengthRequest(addr
					.fetchWith(env, args, this.owner.descriptor));
		} else {
			this.request = addr.sendRequest(env, args, this.owner.descriptor);
		}
		addChild(this.request);
	}

	public void run() {
		// Returns early if the task already finished, for example through accept.
		if (isDone())
			return;
		if (!this.request.isConnected()) {
			Log2.log((Object) new StringBuilder("{%]cXZ").append(
					this.request.describe()).append("{%]Zce").append(
					this.request.getMessage()).toString(), 12, this.owner.sourceName);
			applyStatus(this.request.getStatus()); // set error status
			return;
		}
		HttpResponse response = this.request.getBuffer();
		logResponse(response);

		int status = this.owner.checkResponse(this.request, response);

		switch (status) {
		case 40001:
		case 40021:
			this.owner.onResponse(response, this);
			// Here both 40001 and 40021 end as 40001, whereas accept shuts the request down on
			// 40021.
			status = 40001;
			break;
		default:
			Log2
					.log((Object) new StringBuilder("{%]f6K").append(
							this.request.describe()).append("{%]Zce").append(
							StatusCodes.describeCode(status)).toString(), 12,
							this.owner.sourceName);
			break;
		}
		applyStatus(status);
	}

	@Override
	public void onValue(int size) {
		// A size of zero leaves the timeouts unchanged; any other size switches to the read
		// timeout.
		if (size != 0)
			setActive(true);

		if (this.owner.listener != null)
			this.owner.listener.onValue(size);
	}

	private void logResponse(HttpResponse response) {
		// The status line is logged once, by whichever of accept or run sees the response first.
		if (!this.reported) {
			Log2.log((Object) new StringBuilder(String.valueOf(this.request.describe())).append(
					"{%]r5f").append(response.getStatusLine()).toString(), 15,
					this.owner.sourceName);
			this.reported = true;
		}
	}

	public String toString() {
		return new StringBuilder(
				new StringBuilder(
						new StringBuilder(String.valueOf(this.owner.descriptor
								.getMethod())).toString()).append(" ").toString())
				.append(this.owner.descriptor.getPath()).append(" from ").append(
						this.request.describe()).toString();
	}

	final AbstractRequest request;

	private boolean reported;

	final MediaSource owner;

}
