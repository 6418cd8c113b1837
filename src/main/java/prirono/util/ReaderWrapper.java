package prirono.util;

/**
 * A copy of a BomDetectingReader that stores every attached delegate as the
 * reader of the owning LocatedReader.
 */
public class ReaderWrapper extends BomDetectingReader {

	final LocatedReader p;

	/**
	 * Points the owning reader at the delegate, so later reads skip detection.
	 */
	protected void onDelegateSet(Decoder r) {
		p.reader = r;
	}

	ReaderWrapper(LocatedReader parent, BomDetectingReader source) {
		super(source);
		this.p = parent;
	}
}
