/*
 * Computes a 32-bit hash by adding chars, ints and byte sources into three state words. The words
 * are scrambled by mix after every six 16-bit halves and by finalMix when getHash finds a partly
 * filled block. The fill counter tracks how many halves of the current block are queued and is
 * shared by addChar, addInt and addSource. Call reset or setSeed to start a new hash.
 */
package prirono.util;

public final class Lookup3Hash
{
	private int hashA, hashB, hashC;
	private int fill;

	public void addChar(char c)
	{
		switch (++fill)
		{
			case 1:
				hashA += ((int) c) << 16;
				break;
			case 2:
				hashA += c;
				break;
			case 3:
				hashB += ((int) c) << 16;
				break;
			case 4:
				hashB += c;
				break;
			case 5:
				hashC += ((int) c) << 16;
				break;
			case 6:
				hashC += c;
				mix();
				break;
		}
	}

	private void mix()
	{
		hashA -= hashC;
		hashA ^= ((hashC) << 4) | (hashC >>> 28);
		hashC += hashB;
		hashB -= hashA;
		hashB ^= ((hashA) << 6) | (hashA >>> 26);
		hashA += hashC;
		hashC -= hashB;
		hashC ^= ((hashB) << 8) | (hashB >>> 24);
		hashB += hashA;
		hashA -= hashC;
		hashA ^= ((hashC) << 16) | (hashC >>> 16);
		hashC += hashB;
		hashB -= hashA;
		hashB ^= ((hashA) << 19) | (hashA >>> 13);
		hashA += hashC;
		hashC -= hashB;
		hashC ^= ((hashB) << 4) | (hashB >>> 28);
		hashB += hashA;
		fill = 0;
	}

	public void addSource(ByteSource source)
	{
		try
		{
			int len = source.remaining();
			addInt(len);

			// Feeds whole ints until the block holding the length prefix is flushed, so the
			// 12-byte loop below starts on an empty block.
			while (fill != 0 && len >= 4)
			{
				addInt(source.readInt2());
				len -= 4;
			}
			while (len >= 12)
			{
				hashA += source.readInt2();
				hashB += source.readInt2();
				hashC += source.readInt2();
				mix();
				len -= 12;
			}
			while (len >= 4)
			{
				addInt(source.readInt2());
				len -= 4;
			}
			if (len >= 2)
			{
				addChar((char) (source.readShort2()));
			}
			if ((len & 1) != 0)
			{
				addChar((char) (source.readByte()));
			}
		}
		catch (BufferException2 e)
		{
			// Read failures are rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	private void finalMix()
	{
		hashC ^= hashB;
		hashC -= hashB << 14 | hashB >>> 18;
		hashA ^= hashC;
		hashA -= hashC << 11 | hashC >>> 21;
		hashB ^= hashA;
		hashB -= hashA << 25 | hashA >>> 7;
		hashC ^= hashB;
		hashC -= hashB << 16 | hashB >>> 16;
		hashA ^= hashC;
		hashA -= hashC << 4 | hashC >>> 28;
		hashB ^= hashA;
		hashB -= hashA << 14 | hashA >>> 18;
		hashC ^= hashB;
		hashC -= hashB << 24 | hashB >>> 8;
		fill = 0;
	}

	public int getHash()
	{
		// finalMix resets fill, so repeated calls return the same value, and input ending exactly
		// on a block skips finalMix.
		if (fill != 0)
		{
			finalMix();
		}
		return hashC;
	}

	public void setSeed(int seed)
	{
		hashA = hashB = hashC = 0x9e3779b9 + seed;
		fill = 0;
	}

	/**
	 * Constructs an instance initialized with the default seed.
	 * */
	public Lookup3Hash()
	{
		reset();
	}

	public void addBytes(final byte[] bytes)
	{
		addSource(new OctoBuffer(bytes));
	}

	public void reset()
	{
		setSeed(0x12345678);
	}

	public void addInt(int value)
	{
		// Rounds an odd fill up to even, then claims two halves: fill 1 becomes 4 and the value
		// goes into hashB, while fill 5 becomes 8, which mixes first and starts a new block with
		// the value in hashA.
		fill += 2 + (fill & 1);
		switch (fill)
		{
			case 2:
				hashA += value;
				break;
			case 4:
				hashB += value;
				break;
			case 6:
				hashC += value;
				mix();
				break;
			case 8:
				mix();
				hashA ^= value;
				fill = 2;
				break;
			default:
				break;
		}
	}
}
