package prirono;

/**
 * Tests the low 16 bits of a header word against three fixed masked bit patterns.
 */
public final class PacketTypeChecker
{
    public static boolean isKnownHeaderWord(int header)
    {
        return (header & 0xe0e0) == 16448 || (header & 0xffc0) == 15424 || (header & 65535) == 34463;
    }
}
