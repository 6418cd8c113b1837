/*
 * Handles incoming data for one peer slot. If the session status is not 10000, the response is
 * discarded. Otherwise, while the response is open, it builds a MultiSourceStream over all
 * handlers and opens this slot's segment with the input. If the stream is then running, it starts
 * the download and responds through a WriteBuffer around the stream.
 */
package prirono;

import prirono.util.OctoBuffer;

public class BlockReceiver implements TransportHandler {

	@Override
	public void onData(OctoBuffer input, Session3 resp) {
		if ( session.getStatus() != 10000 ) {
			resp.discard();
		} else if ( resp.isOpen() ) {
			MultiSourceStream stream
				= new MultiSourceStream(resp.getConfig(),owner,resp.requestRoute(),handlers,session.getOptions());

			stream.openSegment(input,handlers[index],resp);
			if ( stream.isRunning() ) {
				stream.startDownload();
				session.respond((OctoBuffer) null,
						  new WriteBuffer(stream) );
			}
		}		
	}
	
	BlockReceiver(SplitStream owner, NodeStream session,
			PeerSlot[] handlers, int index)
	{
	    this.owner = owner;
	    this.session = session;
	    this.handlers = handlers;
	    this.index = index;
	}
	
	final SplitStream owner;
	private final NodeStream session;
	private final PeerSlot[] handlers;
	private final int index;

}
