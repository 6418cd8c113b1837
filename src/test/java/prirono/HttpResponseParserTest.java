package prirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import prirono.util.OctoBuffer;
import prirono.util.ParseException2;

/** HTTP messages read from a buffer as they arrive: header first, then the body the header announces. */
public class HttpResponseParserTest {

	private static void arrive(OctoBuffer in, String text) {
		in.write(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static String drain(HttpResponseParser parser) throws ParseException2 {
		OctoBuffer body = new OctoBuffer();
		while (parser.readBody(body, 1024) > 0) {
		}
		return new String(body.toBytes(), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void headerThenFixedLengthBodyArrivingInPiecesAndTheNextMessageAfterIt() throws Exception {
		OctoBuffer in = new OctoBuffer();
		HttpResponseParser parser = new HttpResponseParser(in, false, 4096);
		arrive(in, "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Le");
		assertNull(parser.readHeader(false));
		arrive(in, "ngth: 10\r\n\r\n01234");
		HttpResponse header = (HttpResponse) parser.readHeader(false);
		assertEquals(200, header.getStatusCode());
		assertEquals("text/xml", header.getHeader("Content-Type"));
		assertEquals(3, parser.getState());
		assertEquals(5, parser.available());
		OctoBuffer body = new OctoBuffer();
		assertEquals(5, parser.readBody(body, 100));
		arrive(in, "56789HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n");
		// Stops at the announced length although the next message is buffered behind it.
		assertEquals(5, parser.readBody(body, 100));
		assertEquals("0123456789", new String(body.toBytes(), StandardCharsets.ISO_8859_1));
		assertEquals(-1, parser.readBody(body, 100));
		assertEquals(0, parser.getState());
		assertEquals(404, ((HttpResponse) parser.readHeader(false)).getStatusCode());

		// A length past the int range: 2^32 + 3 is not read as 3.
		arrive(in, "HTTP/1.1 200 OK\r\nContent-Length: 4294967299\r\n\r\nabcde");
		parser.readHeader(false);
		assertEquals(Integer.MAX_VALUE, parser.available());
		assertEquals(5, parser.readBody(new OctoBuffer(), 100));
		HeaderParser whole = new HeaderParser(false, true, 4096, false);
		for (byte b : "HTTP/1.1 200 OK\r\nContent-Length: 3000000000\r\n\r\nab".getBytes(StandardCharsets.ISO_8859_1)) {
			whole.append(b);
		}
		assertEquals(2999999998L, whole.getRemaining());
	}

	@Test
	public void chunkedBodyIsJoinedAndEndsAtTheLastChunk() throws Exception {
		OctoBuffer in = new OctoBuffer();
		HttpResponseParser parser = new HttpResponseParser(in, false, 4096);
		arrive(in, "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n6\r\n world\r\n0\r\n\r\n");
		parser.readHeader(false);
		assertEquals(2, parser.getState());
		assertEquals("hello world", drain(parser));
		assertEquals(0, parser.getState());
	}

	@Test
	public void noBodyForNotModifiedOrRequestsAndReadToTheEndWithoutALength() throws Exception {
		OctoBuffer in = new OctoBuffer();
		HttpResponseParser parser = new HttpResponseParser(in, false, 4096);
		arrive(in, "HTTP/1.1 304 Not Modified\r\n\r\n");
		parser.readHeader(false);
		assertEquals(0, parser.getState());
		arrive(in, "HTTP/1.1 204 No Content\r\n\r\n");
		parser.readHeader(false);
		assertEquals(0, parser.getState());

		in = new OctoBuffer();
		parser = new HttpResponseParser(in, false, 4096);
		arrive(in, "HTTP/1.0 200 OK\r\n\r\nall of it");
		parser.readHeader(false);
		assertEquals(1, parser.getState());
		assertEquals(-1, parser.available());
		OctoBuffer body = new OctoBuffer();
		assertEquals(9, parser.readBody(body, 100));
	}

	@Test
	public void headerLongerThanTheLimitFails() {
		OctoBuffer in = new OctoBuffer();
		HttpResponseParser parser = new HttpResponseParser(in, false, 16);
		arrive(in, "HTTP/1.1 200 OK\r\nX-Long: 0123456789\r\n");
		try {
			parser.readHeader(false);
			fail("no error for a header over the limit");
		} catch (ParseException2 expected) {
		}
	}
}
