package prirono.util;

import java.io.UnsupportedEncodingException;

/**
 * A decoder that detects the encoding (UTF-8, UTF-16LE/BE or UTF-32LE/BE) from a
 * byte-order mark or from the first bytes of the stream, and then delegates all
 * further decoding to the matching decoder.
 */
public class BomDetectingReader extends CharDecoder {
	/**
	 * This state means that we have not yet seen any input bytes. The Reader is
	 * ready for withCharset to be called.
	 */
	private static final byte BOM_ALLOWED = 0;
	/**
	 * This state means that we have not seen any zero byte. When perceiving the
	 * next byte, we select UTF-8 or short UTF-16LE.
	 */
	private static final byte NO_ZEROS = 1;
	/**
	 * This state detects the UTF-16 byte order: a leading zero byte selects
	 * UTF-16BE, otherwise the first two bytes decide.
	 */
	private static final byte FIRST_BYTE_ZERO = 3;
	/**
	 * This state detects the UTF-32 byte order from the first four bytes.
	 */
	private static final byte UTF32 = 4;
	/**
	 * Our current detection state.
	 */
	byte state;
	/**
	 * When null, we are still detecting encoding. After that, we redirect all
	 * input to this Reader.
	 */
	private Decoder delegate;

	/**
	 * The copy continues detection from the same state and with the same delegate.
	 */
	protected BomDetectingReader(BomDetectingReader cloned) {
		super(cloned.source);
		this.state = cloned.state;
		this.delegate = cloned.delegate;
	}

	BomDetectingReader(byte state, ByteSource3 r) {
		super(r);
		this.state = state;
	}

	public BomDetectingReader(ByteSource3 r) {
		this(BOM_ALLOWED, r);
	}

	public final boolean isComplete() {
		return delegate == null || delegate.isComplete();
	}

	@Override
	public final char readChar() throws ParseException2 {
		if (delegate != null) {
			// Reports the delegate on every read, which also covers copies that inherited it
			// without reporting it.
			onDelegateSet(delegate);
			return delegate.readChar();
		}
		final int next = source.read();
		switch (state) {
		case BOM_ALLOWED:
			if (next == 0) // 00 00: UTF-32BE, 00 [other]: UTF-16BE
			{
				final int second = nextByte();
				// 00 00 puts the character in the third and fourth bytes; operands are read left
				// to right, so the third byte is the high byte.
				if (second == 0)
					return decodeWith((char) ((nextByte() << 8) + nextByte()), new BigEndianCharReader(source));
				// 00 XX is UTF-16BE, with XX as the first character.
				return decodeWith((char) second, new BigEndianCharDecoder(source));
			}
			if (next < 128) // ASCII (except 0)
			{
				state = NO_ZEROS;
				return (char) next;
			}
			if (next == 0xFE) // FE[FF..]
			{
				final int nextByte = nextByte();
				if (nextByte != 0xFF)
					throw new ParseException2("Unrecognized byte-order mark");
				return decodeWith('\ufeff', new BigEndianCharDecoder(source));
			}
			if (next == 0xFF) // FF[FE..]
			{
				if (nextByte() != 0xFE)
					throw new ParseException2("Unrecognized byte-order mark");
				// FF FE may also begin the UTF-32LE mark FF FE 00 00; shortUtf16Le tells them
				// apart.
				return shortUtf16Le();
			}
			Utf8CharReader utf8O = new Utf8CharReader(source, false);
			return decodeWith(utf8O.decodeUtf8(next), utf8O);
		case NO_ZEROS:
			// The zero is the high byte of the ASCII character already returned, so the input is
			// UTF-16LE.
			if (next == 0)
				return shortUtf16Le();
			Utf8CharReader utf8N = new Utf8CharReader(source, true);
			// A second nonzero byte settles on UTF-8.
			attachDelegate(utf8N);
			if (next < 128) // ASCII (except 0)
				return (char) next;
			return utf8N.decodeUtf8(next);
		case UTF32:
			final int next1 = next | (nextByte() << 8);
			// Leading bytes 00 00 mean big-endian; otherwise bytes three and four must both be
			// zero for little-endian.
			if (next1 == 0)
				return decodeWith((char) ((nextByte() << 8) | nextByte()), new BigEndianCharReader(source));
			else if (nextByte() == 0 && nextByte() == 0)
				return decodeWith((char) next1, new LittleEndianCharReader(source));
			throw new ParseException2("Cannot detect UTF-32 byte order");
		case FIRST_BYTE_ZERO:
			if (next == 0)
				return decodeWith((char) nextByte(), new BigEndianCharDecoder(source));
			else {
				int c = next | (nextByte() << 8);
				// A zero second byte, or the FF FE mark, means little-endian; FE FF means
				// big-endian with the mark skipped.
				if (c < 256 || c == 0xFEFF)
					return decodeWith((char) c, new LittleEndianCharDecoder(source));
				if (c == 0xFFFE)
					return decodeWith('\ufeff', new BigEndianCharDecoder(source));
				throw new ParseException2("Cannot detect UTF-16 byte order");
			}
		default:
			throw new RuntimeException("{%]iNe" + state);
		}
	}
	
	/**
	 * Reads UTF-16LE, switching to UTF-32LE if the first character is zero.
	 */
	private char shortUtf16Le() throws ParseException2 {
		final LittleEndianCharDecoder r = new LittleEndianCharDecoder(source);
		char c = r.readChar();
		if (c != 0)
			attachDelegate(r);
		else c = decodeWith('\ufeff', new LittleEndianCharReader(source));
		return c;
	}

	protected void onDelegateSet(Decoder delegate) {
	}

	public final Decoder withCharset(String charset) throws UnsupportedEncodingException {
		if (delegate != null)
			return attachDelegate(delegate.withCharset(charset));
		final Decoder opened = openCharset(charset, source);
		// Before any byte is read, a detecting reader only hands over its starting state; once
		// bytes have been seen, switching returns null.
		if (opened instanceof BomDetectingReader) {
			// Copy state
			if (state == BOM_ALLOWED)
				state = ((BomDetectingReader) opened).state;
			else
				return null; // Switching from the middle of a document?
		} else
			return opened != null ? attachDelegate(opened) : null;
		return this;
	}

	/**
	 * Attaches the delegate and returns the given character, or the delegate's
	 * first character if the given one is a byte-order mark.
	 */
	private char decodeWith(final char c, final Decoder r) throws ParseException2 {
		attachDelegate(r);
		// A byte-order mark is consumed and never returned.
		if (c != '\ufeff') return c;
		return r.readChar();
	}

	/**
	 * Replaces this reader by the given delegate and returns the attached delegate.
	 */
	final Decoder attachDelegate(Decoder anotherReader) {
		// A null delegate is ignored, and the current one is returned.
		if (anotherReader != null) {
			delegate = super.attachDelegate(anotherReader);
			onDelegateSet(delegate);
		}
		return delegate;
	}
}
