package prirono.util;

/**
 * Class Pair keeps references to two objects, caches their combined hashcode and compares two Pairs by their members.
 * 
 */
public final class Pair
{

	/**
	 * @param first
	 * @param second
	 * @return the hash of combined hashcode of two objects.
	 */
	public static int combineHash(final Object first, final Object second)
	{
		// A null member counts as hash 0.
		return Hashes.hashIntPair(first == null ? 0 : first.hashCode(), second == null ? 0 : second.hashCode());
	}

	public final Object first;

	public final Object second;

	private int hash;

	/**
	 * Equality is based on the equality of the member objects.
	 */
	@Override
	public boolean equals(final Object obj)
	{
		boolean result = false;
		if (obj instanceof Pair)
		{
			final Pair arg = (Pair) obj;
			// We can tell differers quickly with just the hash code.
			if (hashCode() == arg.hashCode())
			{
				// Members are compared only when the hashes match, which relies on their hashCode
				// agreeing with equals.
				if (this == arg)
				{
					result = true;
				}
				else
				{
					// Compare the Objects.
					if ((first == null) ? arg.first == null : first.equals(arg.first))
					{
						if ((second == null) ? arg.second == null : second.equals(arg.second))
						{
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Construct with the two values.
	 * 
	 * @param first The first value in the pair.
	 * @param second The second value in the pair.
	 */
	public Pair(final Object first, final Object second)
	{
		super();
		this.first = first;
		this.second = second;
	}

	@Override
	public String toString()
	{
		return "(" + first + "," + second + ")";
	}

	@Override
	public int hashCode()
	{
		// Zero means not computed yet; the value is cached once, so later changes to a member's
		// hashCode are not seen.
		if (hash == 0)
		{
			hash = combineHash(first, second);
			/*
			 * If the hash code happens to be zero, just use 42.
			 */
			if (hash == 0)
			{
				hash = 42;
			}
		}
		return hash;
	}

}
