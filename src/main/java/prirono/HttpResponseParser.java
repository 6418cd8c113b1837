package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;

/**
 * Reads an HTTP message from a buffer: first the header, then the body in the
 * form the header announces.
 */
public final class HttpResponseParser {

	/**
	 * Bytes still wanted: 1 while reading the header, the unread remainder for a fixed length,
	 * e.g. 1000 long, 200 consumed, 300 buffered gives 500, at most Integer.MAX_VALUE; -1 when
	 * unknown.
	 */
	public int available() {
		switch (state) {
		case 0:
			return 1;
		case 3:
			return (int) Math.min(Math.max(this.length - this.consumed
					- this.buffer.available(), 0), Integer.MAX_VALUE);
		case 2:
			return this.chunkReader.bytesNeeded();
		}
		return -1;
	}

	/**
	 * @return the header once it has been read completely, otherwise null
	 */
	public TrailerSink readHeader(boolean isRequest) throws ParseException2 {
		TrailerSink response = null;
		if (state == 0) {
			int len = this.buffer.indexOf(crlf, this.offset);

			if (len > -1) {
				this.offset = 0;
				// The header is read together with its four-byte blank-line terminator.
				byte[] rawHeader = this.buffer.readBytes2(len + 4);
				if (chunked) {
					message = new HttpRequestHeader(rawHeader);
				} else {
					message = new HttpResponse(rawHeader);
				}

				updateFromHeader(message, isRequest);
				response = message;
			} else {
				/*
				 * Remember where the next search for the header end starts
				 * and fail if the header grows beyond maxHeader.
				 */
				this.offset = Math.max(this.buffer.available() - 4, 0);
				if (this.offset > this.maxHeader) {
					throw new ParseException2(new StringBuilder(
							"Header too large (")
							.append(this.offset).append(" bytes)").toString());
				}
			}
		}
		return response;
	}

	/**
	 * Only the first header sets the body length and state; later calls return false.
	 */
	public boolean tryStart(TrailerSink xh) {
		boolean isFirstHeader = false;
		if (this.message == null) {
			this.message = xh;
			updateFromHeader(xh, false);
			isFirstHeader = true;
		}
		return isFirstHeader;
	}

	public HttpResponseParser(ByteSource buffer, boolean chunked,
			int maxHeader) {
		this.chunked = chunked;
		this.buffer = buffer;
		this.maxHeader = maxHeader;

		this.chunkReader = new ChunkedBodyDecoder(buffer);
	}

	/**
	 * Updates the body length and reading state from the current message
	 * header
	 */
	private void updateFromHeader(TrailerSink extra,
			boolean isRequest) {
		// Content length is -1 when the header gives none.
		this.length = extra.getContentLength();

		if (isRequest) {
			// The body is never read for requests.
			this.length = 0;
		} else if (this.length == -1) {
			if (chunked && !extra.isChunked()) {
				this.length = 0;
			} else {
				int status = ((HttpResponse) extra).getStatusCode();
				// 1xx, 204 and 304 responses have no body in HTTP.
				if (((status >= 100) && (status < 200)) || (status == 204)
						|| (status == 304))
					this.length = 0;
			}
		}

		// A zero length leaves the state unchanged. Otherwise 2 is chunked, 3 is a known length,
		// and 1 reads everything with no limit.
		if (this.length != 0) {
			if (extra.isChunked())
				this.state = 2;
			else {
				if (this.length > 0)
					this.state = 3;
				else
					this.state = 1;
			}
		}
	}

	public int getState() {
		return this.state;
	}

	public int readBody(OctoBuffer dst, int size)
			throws ParseException2 {
		int actual = 0;
		// size must not be negative.
		Assert.checkQuiet(size >= 0);
		switch (state) {
		case 0:
			break;
		case 2:
			actual = this.chunkReader.read(dst, size, this.message);
			// A -1 from the chunk reader ends the body and returns to header reading.
			if (actual == -1)
				this.state = 0;
			break;
		case 1:
			actual = dst.appendN(this.buffer, size);
			break;
		case 3:
			// At the end of a fixed-length body one call returns -1 and resets for the next
			// message.
			if (this.length == this.consumed) {
				this.consumed = 0;
				this.state = 0;
				actual = -1;
			} else {
				// Never reads past the announced length, even if more is buffered.
				int readSize = (int) Math.min(this.length - this.consumed, size);
				actual = dst.appendN(this.buffer, readSize);
				this.consumed += actual;
			}
			break;
		default:
			break;
		}
		return actual;
	}

	private TrailerSink message;

	private int state = 0;

	private long consumed = 0;

	private int offset = 0;

	private long length = -1;

	private final ByteSource buffer;

	private final boolean chunked;

	private final ChunkedBodyDecoder chunkReader;

	private final int maxHeader;

	private static final byte[] crlf = { 13, 10, 13, 10 };
}
