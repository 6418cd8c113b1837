package prirono.util;

public final class LongIndexMap {
	private final LongList starts,ends;
	
	public LongIndexMap() {
		this(8);
	}
	
	public LongIndexMap(int size) {
		starts=new LongList(size);
		ends=new LongList(size);
	}
	
	public void add(final long pos,final long size) {
		starts.add(pos);
		ends.add(size);
	}
	
	/** Adds srcSize to the value stored for srcStart and returns the previous value.
	 * If srcStart is not stored yet, it is added with the value srcEnd+srcSize
	 * and srcEnd is returned. */
	public long allocate(final long srcStart,final long srcSize,long srcEnd) {
		// Example: on an empty map, allocate(5,10,100) stores 110 and returns 100; a second
		// allocate(5,10,0) returns 110 and stores 120.
		final int ix=starts.indexOf(srcStart);
		if (ix<0) 
			add(srcStart,srcEnd+srcSize);
		else {			
			srcEnd=ends.get(ix);
			ends.set(srcEnd+srcSize,ix);
		}
		return srcEnd;
	}
}
