package prirono.util;

/** A function with same parameter and return types. */
public interface Transformer {

	// -------- Methods --------

	public TextAppender transform(TextAppender builder);
}
