package prirono;

import java.util.Locale;

/**
 * Header name used as a map key: equal to any name that differs only in case, while name keeps
 * the spelling it was given with.
 */
public final class CaseInsensitiveName
{
	public final String name;
	private final String folded;

	public CaseInsensitiveName(String name)
	{
		this.name = name;
		this.folded = name.toLowerCase(Locale.ENGLISH);
	}

	@Override
	public int hashCode()
	{
		return folded.hashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof CaseInsensitiveName && ((CaseInsensitiveName) other).folded.equals(folded);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
