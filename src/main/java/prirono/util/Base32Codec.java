package prirono.util;

import prirono.StateMachine;

public final class Base32Codec extends StateMachine
{
	/**
	    Decodes the given 13 base32 characters to a long.
	    @throws ParseException2 if the string is not 13 valid base32 digits.
	*/
	public static long parseBase32 (String str) throws ParseException2
	{
		if (str.length() != 13)
			throw new ParseException2 ("base32-encoded long must be exactly 13 characters");
		long acc = 0;
		// The last character is taken first, so the first character ends up as the least
		// significant digit. 13 digits give 65 bits, so the top bit of the last digit is shifted
		// out.
		for (int i = 12; i >= 0; i--)
		{
			// Character.digit with radix 32 accepts 0-9 and a-v in either case, and returns -1 for
			// anything else.
			int d = Character.digit (str.charAt (i), 32);
			if (d < 0)
				throw new ParseException2 ("'"+str.charAt (i)+ "' is not a base32 digit");
			else
				acc = (acc << 5)+d;
		}
		return acc;
	}
}
