/*
 * Holds a bitrate setting in a Version whose three numbers serve as max bitrate, block size and
 * block time. open returns that Version as the size provider, and writeTo exports the bitrate plus
 * either the block size or the block time, depending on useBlockSize.
 */
package prirono;

import prirono.collection.util.MutableMap;

public final class BitrateSetting extends ShapedSpec
{
	BitrateSetting(Version params,boolean blocksize) {
		this.params = params;
		this.useBlockSize = blocksize;
	}
	
	BitrateSetting(int maxbitrate,int blocksize,int blocktime, boolean usebs) {
		this(new Version(maxbitrate,blocksize,blocktime),usebs);
	}
	
	@Override
	public SizeProvider open(ManagedTask connection) {
		return this.params;
	}

	@Override
	public void writeTo(MutableMap dst) {
		// The stored major number is multiplied by 8000 before export, so major 2 is written as
		// "16000".
		dst.put("maxbitrate",""+params.major*8000);
		if ( this.useBlockSize ) {
			dst.put("blocksize",""+params.minor);
		} else {
			dst.put("blocktime",""+params.patch);
		}
	}
	
	@Override
	public boolean equals(Object other) {
		if ( !(other instanceof BitrateSetting) ) {
			return false;
		} else {
			final BitrateSetting esp = (BitrateSetting)other;
			// Only params is compared, and hashCode also uses only params, so settings that differ
			// only in useBlockSize are equal.
			return this.params.equals(esp.params);
	    }
	}
	
	@Override
	public int hashCode() {
		return this.params.hashCode() + 42;
	}
	
	Version params;
	boolean         useBlockSize;
}
