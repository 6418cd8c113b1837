package prirono.util;

/**
    StringRef marks a location given by a simple string.
*/

public final class StringRef extends FileRef
{
	public StringRef (String desc)
	{
		text = desc;
	}

	@Override public String describe ()
	{
		// The given text is the whole description, returned unchanged.
		return text;
	}

	public final String text;
}
