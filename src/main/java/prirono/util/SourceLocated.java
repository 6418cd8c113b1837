package prirono.util;

/** 
 * Implemented by objects that have source location information attached
 */
public interface SourceLocated {
	/** 
	 * Obtain the current source location.
	 */
	public abstract FileRef getSource();

	/** Describes the current location as text. */
	public abstract String describe();
}
