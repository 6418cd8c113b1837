package prirono.util;

/**
 * <p>
 * A Reader that reads characters from a decoder with location support. Any
 * parse exceptions that occur while reading will be decorated
 * with the current location.
 * </p>
 * <p>
 * The method {@link #advance()} will not throw an exception if end of input
 * has been reached. Instead, 0xFFFE will be set as the current character.
 * <p>
 * This class is not Thread-safe.
 */
public abstract class LocatedReader implements SourceLocated {
	/** 
	 * The current source location. It is advanced to its child at each line break.
	 */
	public FileRef source;

	private final boolean normalizeNewlines;
	
	/**
	 * The decoder that all characters are read from.
	 */
	protected Decoder reader;

	/**
	 * The lookahead character, or 0xFFFE when the end of input has been reached.
	 */
	protected char current;

	/** The position within the current line, or -1 before the first read. */
	private int position = -1;
	/** The last raw character read, used to fold "\r\n" into one newline. */
	private char lastRaw;
	
	/** The character returned by the last advance(). */ 
	private char lastCharacter=0xfffe;

	/** 
	 * Read the first character from the source and prepare the class for parsing chars.
	 * */
	protected LocatedReader(final FileRef source,final Decoder reader,boolean normalizeNewlines) throws ParseException2 {
		this.source=source;
		this.normalizeNewlines=normalizeNewlines;
		// A detecting reader is wrapped so that, once detection picks a decoder, reader is
		// replaced by it.
		if (reader instanceof BomDetectingReader) 
			this.reader=new ReaderWrapper(this,(BomDetectingReader)reader);
		else 
			this.reader=reader;
		// Moves position from -1 to 0 and loads the first lookahead.
		advance(); // Read first initial character from the file
	}
	
	/** 
	 * Obtain the current source location.
	 */
	public final FileRef getSource() {
		return source;
	}

	public final String describe() {
		if (position<0) return "at start of "+source.describe();
		TextBuilder m=new TextBuilder();
		// A failed read leaves current at '\0', and the character prefix is then left out.
		if (current!=0) {
			if (lastCharacter==0xfffe) {
				m.appendString("<EOF>"); 
			} else {
				m.appendString(PropertyDump.describeChar(lastCharacter));
			}
			m.appendString(" at ");
		}
		m.appendString(source.describe());
		m.appendChar2(':').appendInt2(position);
		return m.toString();
	}

	/**
	 * Read the next character from the decoder into current. The previous value in
	 * current is returned. Parse exceptions are decorated with the current
	 * location before they are rethrown. If the end of input is reached, current
	 * is set to 0xFFFE.
	 * 
	 * @return The character that was read before.
	 */
	public final char advance() throws ParseException2 {
		// End of input is sticky: each later call returns 0xFFFE.
		if (current==0xfffe) {
			// End of input: stay there
			lastCharacter=current;
			return lastCharacter;
		}
		// A new line starts once the line break has been handed out; "\r\n" counts as one break.
		if ((lastCharacter=='\r' && current!='\n') || lastCharacter=='\n') {
			if (source!=null) source=source.child();
			position=1;
		} else position++;
		lastCharacter=current;
		// Cleared first, so a failing read leaves '\0' and not the old lookahead.
		current='\0';
		try {
			char next=reader.readChar();
			if (normalizeNewlines) {
				// The '\n' of "\r\n" is dropped, and a lone '\r' becomes '\n'.
				if (next=='\n' && lastRaw=='\r') {
					next=reader.readChar();
				}
				lastRaw=next;
				if (next=='\r') next='\n';
			}
			current=next;
		} catch (BufferException2 noMoreInput) {
			current=0xFFFE;
		} catch (ParseException2 e) {
			// Advances once more so the error points at the character that failed to decode, after
			// the one just returned.
			if ((lastCharacter=='\r' && current!='\n') || lastCharacter=='\n') {
				if (source!=null) source=source.child();
				position=1;
			} else position++;
			e = e.wrapWithLocation(this);
			throw e;
		}
		return lastCharacter;
	}
}
