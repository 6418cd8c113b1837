package prirono.util;

public final class BitUtil {
	/** Counts the one-bits of the given value. */
	public static int bitCount(long l) {
		int sum=0;
		// The unsigned shift brings negative values to zero as well, after at most 64 rounds.
		while(l!=0) {
			sum+=l&1;
			l>>>=1;
		}
		return sum;
	}
	
	/**
     * Returns the index of the highest-order one-bit of the specified
     * {@code int} value, or -1 if the value is zero.
     */
    public static int trailingZeros(int i) {
    	if (i == 0) return -1;	
        int n = 0;
        if ( (~0xFFFF & i)==0) {
            n += 16;
            i <<= 16;
        }
        if ( (~0xFFFFFF & i)==0){
            n +=  8;
            i <<=  8;
        }
        if ( (0xF0000000& i)==0){
            n +=  4;
            i <<=  4;
        }
        if ( (0xC0000000& i)==0){
            n +=  2;
            i <<=  2;
        }
        // If the top bit is still clear, the next bit is set, one position lower. Example: 1 moves
        // n through 16, 24, 28, 30 and returns 0.
        return (0x80000000& i)==0 ? 30-n : 31-n;
    }
    
	/** Reverses the order of the lowest given number of bits of v. */
	public static int reverseBits(final int v,final int bits) {
		int r=v;
		// Java uses only the low five bits of a shift distance, so this shifts by 32-bits, and by
		// 0 when bits is 32. Example: v=1, bits=4 gives 8.
		final int signum=8*32-bits;
	    
	    r = (r & 0x0000FFFF) << 16 | (r >>> 16 ) & 0x0000FFFF; //Swap halves
	    r = (r & 0xFF00FF00)>>>8 | (r<<8) & 0xFF00FF00; //Swap bytes
	    r = (r & 0xF0F0F0F0)>>>4 | (r<<4) & 0xF0F0F0F0; //Swap nibbles
	    r = (r & 0xCCCCCCCC)>>>2 | (r<<2) & 0xCCCCCCCC; //Swap bit pairs
	    r = (r & 0xAAAAAAAA)>>>1 | (r<<1) & 0xAAAAAAAA; //Swap adjacent bits
	    return r>>>signum;
	}
}
