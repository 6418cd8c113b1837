package prirono;

/**
 * The source transfer's onComplete: once its headers are in, the request starts on the body.
 */
public class ShutdownTask implements Runnable {
	private final ContentLengthRequest request;

	ShutdownTask(ContentLengthRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		ContentLengthRequest.beginTransfer(request);
	}
}
