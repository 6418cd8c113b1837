package prirono.util;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * A decoder that turns the bytes of a ByteSource3 into characters. Subclasses decode one
 * encoding each; the static methods pick the decoder for a charset name or a Content-Type.
 */
public abstract class CharDecoder extends Decoder {
	/** The bytes being decoded. */
	protected final ByteSource3 source;
	/** A character to return before any new bytes are read; zero when none is held. */
	protected char pushback;
	/**
	 * When set, decoding faults are passed over: a bad sequence gives a substitute character,
	 * and input that ends inside a character ends the text. When clear, they throw
	 * ParseException2.
	 */
	protected boolean lenient;

	protected CharDecoder(ByteSource3 source) {
		this.source = source;
	}

	/**
	 * Decoders that keep a pushback implement read, those that decode a character at a time
	 * implement readChar; each calls the other.
	 */
	@Override
	public char read() throws ParseException2 {
		return readChar();
	}

	/** Reads a byte inside a character: input that ends there is a fault, not the end of the text. */
	protected final int nextByte() throws ParseException2 {
		try {
			return source.read();
		} catch (BufferException2 e) {
			if (lenient)
				throw e;
			throw new ParseException2("EOF in the middle of a character");
		}
	}

	/** The same as nextByte. */
	protected final int readByte() throws ParseException2 {
		return nextByte();
	}

	/**
	 * Returns code point c as a char. A code point above 0xFFFF gives its high surrogate, and
	 * the low one is kept in pushback for the next read.
	 */
	protected final char decode(int c) throws ParseException2 {
		if (c >= 0 && c < 0x10000)
			return (char) c;
		if (c < 0 || c > 0x10FFFF)
			return malformed("Invalid character code " + c);
		c -= 0x10000;
		pushback = (char) (0xDC00 + (c & 0x3FF));
		return (char) (0xD800 + (c >> 10));
	}

	/** A bad sequence: throws, or gives U+FFFD when lenient is set. */
	protected final char malformed(String message) throws ParseException2 {
		return malformedAt((char) 0, message);
	}

	/**
	 * A bad sequence that ended at character next: throws, or gives U+FFFD followed by next
	 * when lenient is set.
	 */
	protected final char malformedAt(char next, String message) throws ParseException2 {
		if (!lenient)
			throw new ParseException2(message);
		pushback = next;
		return '\ufffd';
	}

	/** A character the encoding does not allow: throws, or gives it as it is when lenient is set. */
	protected final char reportInvalid(char c, String message) throws ParseException2 {
		if (!lenient)
			throw new ParseException2(message);
		return c;
	}

	/** Hands over to the delegate, which keeps this decoder's lenient setting. */
	Decoder attachDelegate(Decoder delegate) {
		if (delegate instanceof CharDecoder)
			((CharDecoder) delegate).lenient = lenient;
		return delegate;
	}

	/** Switches only while isComplete holds; the new decoder reads the bytes that are left. */
	@Override
	public Decoder withCharset(String charset) throws UnsupportedEncodingException {
		if (!isComplete())
			return null;
		return openCharset(charset, source);
	}

	/**
	 * The decoder for the named charset: UTF-8, UTF-16 and UTF-32 (with or without BE/LE),
	 * US-ASCII and ISO-8859-n.
	 */
	public static Decoder openCharset(String charset, ByteSource3 source) throws UnsupportedEncodingException {
		String name = charset.trim().toUpperCase(Locale.ROOT).replace('_', '-');
		if (name.equals("UTF-8") || name.equals("UTF8"))
			return new Utf8CharReader(source, true);
		// The detecting reader starts in its UTF-16 (3) or UTF-32 (4) byte-order state.
		if (name.equals("UTF-16"))
			return new BomDetectingReader((byte) 3, source);
		if (name.equals("UTF-16BE"))
			return new BigEndianCharDecoder(source);
		if (name.equals("UTF-16LE"))
			return new LittleEndianCharDecoder(source);
		if (name.equals("UTF-32"))
			return new BomDetectingReader((byte) 4, source);
		if (name.equals("UTF-32BE"))
			return new BigEndianCharReader(source);
		if (name.equals("UTF-32LE"))
			return new LittleEndianCharReader(source);
		if (name.equals("US-ASCII") || name.equals("ASCII"))
			name = "ISO-8859-1";
		if (name.startsWith("ISO-8859-") || name.startsWith("ISO8859-")) {
			try {
				int part = Integer.parseInt(name.substring(name.lastIndexOf('-') + 1));
				if (part >= 0 && part < CHARSET_TABLES.length && CHARSET_TABLES[part] != null)
					return new Iso8859Decoder(part, source);
			} catch (NumberFormatException e) {
				// not a part number: unsupported
			}
		}
		throw new UnsupportedEncodingException(charset);
	}

	/** A decoder that finds the encoding from a byte-order mark or the first bytes. */
	public static Decoder decoderFor(ByteSource bytes) {
		return new BomDetectingReader(bytesOf(bytes));
	}

	/**
	 * The decoder for the charset parameter of a Content-Type value such as
	 * "text/xml; charset=UTF-8"; without one, the encoding is found from the bytes.
	 */
	public static Decoder decoderFor(String contentType, ByteSource bytes) throws UnsupportedEncodingException {
		String[] params = PropertyDump.split(contentType, ';', false);
		for (int i = 1; i < params.length; i++) {
			int eq = params[i].indexOf('=');
			if (eq > 0 && params[i].substring(0, eq).trim().equalsIgnoreCase("charset")) {
				String value = params[i].substring(eq + 1).trim();
				if (value.length() > 1 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"')
					value = value.substring(1, value.length() - 1);
				return openCharset(value, bytesOf(bytes));
			}
		}
		return decoderFor(bytes);
	}

	/** Reads the bytes as unsigned values; the end of the bytes throws BufferException2. */
	private static ByteSource3 bytesOf(final ByteSource bytes) {
		return new ByteSource3() {
			public int read() throws ParseException2 {
				return bytes.readUnsignedByte();
			}
		};
	}

	/**
	 * Characters 160 to 255 of ISO-8859-n, indexed by n; U+FFFD marks bytes a part leaves
	 * unassigned, and null the parts that are not supported. Bytes below 160 are the same in
	 * every part.
	 */
	protected static final String[] CHARSET_TABLES = {
		null, // 0
		// 1
		"\u00a0\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00a8\u00a9\u00aa\u00ab\u00ac\u00ad\u00ae\u00af"
		+ "\u00b0\u00b1\u00b2\u00b3\u00b4\u00b5\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf"
		+ "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf"
		+ "\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00de\u00df"
		+ "\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef"
		+ "\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f7\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00fe\u00ff",
		// 2
		"\u00a0\u0104\u02d8\u0141\u00a4\u013d\u015a\u00a7\u00a8\u0160\u015e\u0164\u0179\u00ad\u017d\u017b"
		+ "\u00b0\u0105\u02db\u0142\u00b4\u013e\u015b\u02c7\u00b8\u0161\u015f\u0165\u017a\u02dd\u017e\u017c"
		+ "\u0154\u00c1\u00c2\u0102\u00c4\u0139\u0106\u00c7\u010c\u00c9\u0118\u00cb\u011a\u00cd\u00ce\u010e"
		+ "\u0110\u0143\u0147\u00d3\u00d4\u0150\u00d6\u00d7\u0158\u016e\u00da\u0170\u00dc\u00dd\u0162\u00df"
		+ "\u0155\u00e1\u00e2\u0103\u00e4\u013a\u0107\u00e7\u010d\u00e9\u0119\u00eb\u011b\u00ed\u00ee\u010f"
		+ "\u0111\u0144\u0148\u00f3\u00f4\u0151\u00f6\u00f7\u0159\u016f\u00fa\u0171\u00fc\u00fd\u0163\u02d9",
		// 3
		"\u00a0\u0126\u02d8\u00a3\u00a4\ufffd\u0124\u00a7\u00a8\u0130\u015e\u011e\u0134\u00ad\ufffd\u017b"
		+ "\u00b0\u0127\u00b2\u00b3\u00b4\u00b5\u0125\u00b7\u00b8\u0131\u015f\u011f\u0135\u00bd\ufffd\u017c"
		+ "\u00c0\u00c1\u00c2\ufffd\u00c4\u010a\u0108\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf"
		+ "\ufffd\u00d1\u00d2\u00d3\u00d4\u0120\u00d6\u00d7\u011c\u00d9\u00da\u00db\u00dc\u016c\u015c\u00df"
		+ "\u00e0\u00e1\u00e2\ufffd\u00e4\u010b\u0109\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef"
		+ "\ufffd\u00f1\u00f2\u00f3\u00f4\u0121\u00f6\u00f7\u011d\u00f9\u00fa\u00fb\u00fc\u016d\u015d\u02d9",
		// 4
		"\u00a0\u0104\u0138\u0156\u00a4\u0128\u013b\u00a7\u00a8\u0160\u0112\u0122\u0166\u00ad\u017d\u00af"
		+ "\u00b0\u0105\u02db\u0157\u00b4\u0129\u013c\u02c7\u00b8\u0161\u0113\u0123\u0167\u014a\u017e\u014b"
		+ "\u0100\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u012e\u010c\u00c9\u0118\u00cb\u0116\u00cd\u00ce\u012a"
		+ "\u0110\u0145\u014c\u0136\u00d4\u00d5\u00d6\u00d7\u00d8\u0172\u00da\u00db\u00dc\u0168\u016a\u00df"
		+ "\u0101\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u012f\u010d\u00e9\u0119\u00eb\u0117\u00ed\u00ee\u012b"
		+ "\u0111\u0146\u014d\u0137\u00f4\u00f5\u00f6\u00f7\u00f8\u0173\u00fa\u00fb\u00fc\u0169\u016b\u02d9",
		// 5
		"\u00a0\u0401\u0402\u0403\u0404\u0405\u0406\u0407\u0408\u0409\u040a\u040b\u040c\u00ad\u040e\u040f"
		+ "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f"
		+ "\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f"
		+ "\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f"
		+ "\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f"
		+ "\u2116\u0451\u0452\u0453\u0454\u0455\u0456\u0457\u0458\u0459\u045a\u045b\u045c\u00a7\u045e\u045f",
		// 6
		"\u00a0\ufffd\ufffd\ufffd\u00a4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u060c\u00ad\ufffd\ufffd"
		+ "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u061b\ufffd\ufffd\ufffd\u061f"
		+ "\ufffd\u0621\u0622\u0623\u0624\u0625\u0626\u0627\u0628\u0629\u062a\u062b\u062c\u062d\u062e\u062f"
		+ "\u0630\u0631\u0632\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\ufffd\ufffd\ufffd\ufffd\ufffd"
		+ "\u0640\u0641\u0642\u0643\u0644\u0645\u0646\u0647\u0648\u0649\u064a\u064b\u064c\u064d\u064e\u064f"
		+ "\u0650\u0651\u0652\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
		// 7
		"\u00a0\u2018\u2019\u00a3\u20ac\u20af\u00a6\u00a7\u00a8\u00a9\u037a\u00ab\u00ac\u00ad\ufffd\u2015"
		+ "\u00b0\u00b1\u00b2\u00b3\u0384\u0385\u0386\u00b7\u0388\u0389\u038a\u00bb\u038c\u00bd\u038e\u038f"
		+ "\u0390\u0391\u0392\u0393\u0394\u0395\u0396\u0397\u0398\u0399\u039a\u039b\u039c\u039d\u039e\u039f"
		+ "\u03a0\u03a1\ufffd\u03a3\u03a4\u03a5\u03a6\u03a7\u03a8\u03a9\u03aa\u03ab\u03ac\u03ad\u03ae\u03af"
		+ "\u03b0\u03b1\u03b2\u03b3\u03b4\u03b5\u03b6\u03b7\u03b8\u03b9\u03ba\u03bb\u03bc\u03bd\u03be\u03bf"
		+ "\u03c0\u03c1\u03c2\u03c3\u03c4\u03c5\u03c6\u03c7\u03c8\u03c9\u03ca\u03cb\u03cc\u03cd\u03ce\ufffd",
		// 8
		"\u00a0\ufffd\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00a8\u00a9\u00d7\u00ab\u00ac\u00ad\u00ae\u00af"
		+ "\u00b0\u00b1\u00b2\u00b3\u00b4\u00b5\u00b6\u00b7\u00b8\u00b9\u00f7\u00bb\u00bc\u00bd\u00be\ufffd"
		+ "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"
		+ "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u2017"
		+ "\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05da\u05db\u05dc\u05dd\u05de\u05df"
		+ "\u05e0\u05e1\u05e2\u05e3\u05e4\u05e5\u05e6\u05e7\u05e8\u05e9\u05ea\ufffd\ufffd\u200e\u200f\ufffd",
		// 9
		"\u00a0\u00a1\u00a2\u00a3\u00a4\u00a5\u00a6\u00a7\u00a8\u00a9\u00aa\u00ab\u00ac\u00ad\u00ae\u00af"
		+ "\u00b0\u00b1\u00b2\u00b3\u00b4\u00b5\u00b6\u00b7\u00b8\u00b9\u00ba\u00bb\u00bc\u00bd\u00be\u00bf"
		+ "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf"
		+ "\u011e\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db\u00dc\u0130\u015e\u00df"
		+ "\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef"
		+ "\u011f\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f7\u00f8\u00f9\u00fa\u00fb\u00fc\u0131\u015f\u00ff",
		null, // 10
		// 11
		"\u00a0\u0e01\u0e02\u0e03\u0e04\u0e05\u0e06\u0e07\u0e08\u0e09\u0e0a\u0e0b\u0e0c\u0e0d\u0e0e\u0e0f"
		+ "\u0e10\u0e11\u0e12\u0e13\u0e14\u0e15\u0e16\u0e17\u0e18\u0e19\u0e1a\u0e1b\u0e1c\u0e1d\u0e1e\u0e1f"
		+ "\u0e20\u0e21\u0e22\u0e23\u0e24\u0e25\u0e26\u0e27\u0e28\u0e29\u0e2a\u0e2b\u0e2c\u0e2d\u0e2e\u0e2f"
		+ "\u0e30\u0e31\u0e32\u0e33\u0e34\u0e35\u0e36\u0e37\u0e38\u0e39\u0e3a\ufffd\ufffd\ufffd\ufffd\u0e3f"
		+ "\u0e40\u0e41\u0e42\u0e43\u0e44\u0e45\u0e46\u0e47\u0e48\u0e49\u0e4a\u0e4b\u0e4c\u0e4d\u0e4e\u0e4f"
		+ "\u0e50\u0e51\u0e52\u0e53\u0e54\u0e55\u0e56\u0e57\u0e58\u0e59\u0e5a\u0e5b\ufffd\ufffd\ufffd\ufffd",
		null, // 12
		// 13
		"\u00a0\u201d\u00a2\u00a3\u00a4\u201e\u00a6\u00a7\u00d8\u00a9\u0156\u00ab\u00ac\u00ad\u00ae\u00c6"
		+ "\u00b0\u00b1\u00b2\u00b3\u201c\u00b5\u00b6\u00b7\u00f8\u00b9\u0157\u00bb\u00bc\u00bd\u00be\u00e6"
		+ "\u0104\u012e\u0100\u0106\u00c4\u00c5\u0118\u0112\u010c\u00c9\u0179\u0116\u0122\u0136\u012a\u013b"
		+ "\u0160\u0143\u0145\u00d3\u014c\u00d5\u00d6\u00d7\u0172\u0141\u015a\u016a\u00dc\u017b\u017d\u00df"
		+ "\u0105\u012f\u0101\u0107\u00e4\u00e5\u0119\u0113\u010d\u00e9\u017a\u0117\u0123\u0137\u012b\u013c"
		+ "\u0161\u0144\u0146\u00f3\u014d\u00f5\u00f6\u00f7\u0173\u0142\u015b\u016b\u00fc\u017c\u017e\u2019",
		null, // 14
		// 15
		"\u00a0\u00a1\u00a2\u00a3\u20ac\u00a5\u0160\u00a7\u0161\u00a9\u00aa\u00ab\u00ac\u00ad\u00ae\u00af"
		+ "\u00b0\u00b1\u00b2\u00b3\u017d\u00b5\u00b6\u00b7\u017e\u00b9\u00ba\u00bb\u0152\u0153\u0178\u00bf"
		+ "\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf"
		+ "\u00d0\u00d1\u00d2\u00d3\u00d4\u00d5\u00d6\u00d7\u00d8\u00d9\u00da\u00db\u00dc\u00dd\u00de\u00df"
		+ "\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef"
		+ "\u00f0\u00f1\u00f2\u00f3\u00f4\u00f5\u00f6\u00f7\u00f8\u00f9\u00fa\u00fb\u00fc\u00fd\u00fe\u00ff",
		// 16
		"\u00a0\u0104\u0105\u0141\u20ac\u201e\u0160\u00a7\u0161\u00a9\u0218\u00ab\u0179\u00ad\u017a\u017b"
		+ "\u00b0\u00b1\u010c\u0142\u017d\u201d\u00b6\u00b7\u017e\u010d\u0219\u00bb\u0152\u0153\u0178\u017c"
		+ "\u00c0\u00c1\u00c2\u0102\u00c4\u0106\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf"
		+ "\u0110\u0143\u00d2\u00d3\u00d4\u0150\u00d6\u015a\u0170\u00d9\u00da\u00db\u00dc\u0118\u021a\u00df"
		+ "\u00e0\u00e1\u00e2\u0103\u00e4\u0107\u00e6\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef"
		+ "\u0111\u0144\u00f2\u00f3\u00f4\u0151\u00f6\u015b\u0171\u00f9\u00fa\u00fb\u00fc\u0119\u021b\u00ff"
	};
}
