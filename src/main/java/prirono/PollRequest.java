/*
 * HTTP round-trip probe. It posts an empty body to a path made from a random non-negative nonce.
 * When the reply arrives, the first long must equal the nonce XORed with a fixed constant; two
 * more longs are then read and passed to recordTimes with the start and end readings. A non-200
 * status, a wrong echo or a body too short to read applies an error status.
 */
package prirono;

import prirono.util.BufferException2;
import prirono.util.ByteSource;
import prirono.util.ByteUtils;

public final class PollRequest extends CacheableRequest implements Runnable {
	/**
	 * The mask clears the sign bit, so the path never contains a minus sign.
	 */
	private final long nonce = ByteUtils.random.nextLong() & 9223372036854775807L;

	private long startTime2;

	PollRequest(final ReconnectTask d, final HttpRoute route, final ConnectOptions options) {
		super(d, route, options);

		HttpRequestHeader request = new HttpRequestHeader();

		request.setMethod("POST");

		request.setPath("/" + this.nonce);

		request.setBytes(new byte[0]);

		this.client = route.withFlag().sendRequest(getTransport2(), options, request);
	}

	private final AbstractRequest client;

	@Override
	public void run() {
		if (!isFinished()) {
			// Read when the reply is handled, paired with startTime2 taken in onReady.
			long request2 = getRemainingTime();

			HttpResponse response = this.client.getBuffer();

			if (response.getStatusCode() != 200) {
				Log2.logAt((Object) (this.client + "{%]wr0" + response.getStatusLine()), 12, "{%]GZg");

				applyStatus(40003);
			}

			ByteSource payload = response.current();

			try {
				long magicNumber_bytes = payload.readLong2();

				if (magicNumber_bytes != (this.nonce ^ 0xC70C10CL)) {
					applyStatus(40104);
				} else {
					long server_rst = payload.readLong2();

					long skew_sample = payload.readLong2();

					recordTimes(this.startTime2, server_rst, skew_sample, request2);
				}
			} catch (BufferException2 e) {
				applyStatus(40040);
			}
		}
	}

	@Override
	protected final void onReady() {
		// Records the start reading before the request is launched with this object as its
		// callback.
		this.startTime2 = getRemainingTime();

		startWithCallback(this.client, this);
	}
}
