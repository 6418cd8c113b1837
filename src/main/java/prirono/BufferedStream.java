/*
 * Adapts a StreamControl to the ChannelOps calls. The write-side reads split bytes into PacketData
 * slices of at most chunkSize and offer them to the control. readMessage polls packets back into a
 * pending buffer until it has the requested length or sees the last packet. chunkSize is fetched
 * lazily from the control's capacity, and shutdown offers an empty last packet at most once.
 */
package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;

public final class BufferedStream implements ChannelOps
{
	
	BufferedStream(StreamControl source) {
		this.source = source;
	}

	public static ConnectionFactory5 createFactory(final SessionFactory2 f) {
		return new PacketFactoryAdapter(f);
	}
	
	@Override
	public int readBuffer(ByteSource src, int len) {
		// -1 means chunkSize has not been fetched yet; the first call reads it from the source
		// capacity and keeps it.
		if ( chunkSize == -1 ) {
			chunkSize = source.getCapacity();
		}
		Assert.check(chunkSize > 0);
		len = Math.min(len,src.remaining());
		
		int total = 0;
		// Each pass peeks a slice of up to chunkSize bytes and skips it in src only after the
		// offer succeeds, so a refused slice stays in src. For example, len 10 with chunkSize 4
		// offers 4, then 4, then 2.
		while (len > 0) {
			byte[] copy = src.peek(0, Math.min(len,chunkSize));
			if ( !source.offer(new PacketData(false,copy,0,copy.length,/*last*/false)) ) {
				break;
			}
			total += copy.length;
			src.skip((long)copy.length);
			len   -= copy.length;
		}
		return total;
	}

	@Override
	public int readBytes(byte[] arr, int off, int len) {
		// This path has no positive-chunkSize assertion. arr is passed with the current offset and
		// size, and the offset advances by each accepted slice.
		if ( chunkSize == -1 )
			chunkSize = source.getCapacity();
		
		int total = 0;
		while (len > 0) {
			int sz = Math.min(len,chunkSize);
			PacketData pd = new PacketData(false,arr,off,sz,/*last*/false);
			if ( !source.offer(pd) )
				break;
			total += sz;
			len   -= sz;
			off   += sz;
		}
		
		return total;
	}

	@Override
	public int readMessage(OctoBuffer buf, int len) {
		int total = 0;
		// Pending bytes are drained first, and another packet is polled only while fewer than len
		// bytes were taken; a null poll stops the loop.
		while ( true ) {
			if ( !pending.isEmpty() && total < len )
				total += buf.appendN(pending,len - total);
			if ( total == len || endReached )
				break;
			PacketData pd = source.poll();
			if ( pd == null )
				break;
			
			pending = new OctoBuffer(pd.payload);
			endReached = pd.last;
		}
		
		// The return is the byte count when any bytes were read. Otherwise it is -1 once the last
		// packet has been seen, else 0.
		return total > 0
		       ? total
		       : endReached ? -1 : 0;
	}

	@Override
	public void clear() {
		source.flush();
	}

	@Override
	public	void	shutdown() {
		// The closed flag ensures the end marker, an empty packet flagged last, is offered at most
		// once.
		if ( !closed ) {
			closed = true;
			source.offer(new PacketData(false,new byte[0],0,0,/*last*/true));
		}
	}
	
	@Override
	public void	reset() {
		// reset marks the stream closed without offering an end marker, so a later shutdown offers
		// nothing.
		closed = true;
		source.clear();
	}
	
	@Override
	public void	setTime(long wait) {
		source.setTimeout(wait);
	}
	
	@Override
	public void	setSink(TrackedPeer filter) {
		source.setFilter(filter);
	}
	
	@Override
	public	void	setListener(PacketSink sink) {
		source.setSink(sink);
	}

	@Override
	public	void	setLimit(int limit) {
		source.setMode(limit);
	}
	
	@Override
	public Object getOrPut(int tag, Object value) {
		return source.control(tag,value);
	}
	
	@Override
	public void flush() {
		source.continueWrite();
	}

	@Override
	public int available() {
		return chunkSize;
	}

	@Override
	public	void	skip() {
		source.compact();
	}

	@Override
	public boolean isClosed() {
		return source.isActive() || !pending.isEmpty() || endReached;
	}

	@Override
	public boolean isReady() {
		return source.isReady();
	}

	@Override
	public boolean isEmpty() {
		return source.isEmpty();
	}

	@Override
	public int size() {
		return source.size();
	}
	
	private StreamControl source;
	private OctoBuffer    pending = new OctoBuffer();
	private boolean       endReached = false;
	private	boolean	      closed     = false;
	private int           chunkSize = -1;

}
