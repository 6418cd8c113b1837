/*
 * Tracks transports and peers for one session. chunkQueue holds TransportSettings, pendingQueue
 * holds peers set aside, and nextIndex serves as a pending count that helper tasks reach through
 * the static accessors. onReady attaches the response listener to the owner and enqueues a
 * PendingDecrementer. acceptPeer uses hasEnoughPeers and activeCount to decide whether a peer is
 * returned as true, refused, or queued.
 */
package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectSet;
import prirono.util.xml.XmlElement2;

public final class PeerSet extends AbstractTimedTask implements ConfigSource
{

	private final ObjectSet chunkQueue = new ObjectSet();
	private int activeCount;
	private int nextIndex = 1;
	private final ObjectSet pendingQueue = new ObjectSet();
	private final ObjectSink handler = new ResponseListener(this);

	private final Session2 owner;
	private final IpAddress tracker;
	private final ReschedulableTask config;
	// takes the pendingQueue length each time StreamCloseTask finds it non-empty
	private final TimeSink queueTracker;

	static int nextIndexOf(final PeerSet peers)
	{
		return peers.nextIndex;
	}

	// true once two transports are counted, or at once for a kind 6/7 transport without flag 16
	private boolean hasEnoughPeers()
	{
		boolean result = false;
		final TransportSettings[] streams = getStreams();
		int preferredCount = 0;
		int tcpCount = 0;
		int udpCount = 0;
		for (int i = 0; i < streams.length; i++)
		{
			// Transports of kind 6 or 7 go to the else branch. Others are counted only when they
			// support 0: as tcpCount with flag 16, and as preferredCount without it. A transport
			// with none of 0, 6 or 7 is never counted. For example, a kind 0 and a kind 6, both
			// with flag 16, count 1 + 1 = 2 and give true at the second.
			if (!streams[i].supports(6) && !streams[i].supports(7))
			{
				if (streams[i].supports(0))
				{
					if (streams[i].supports(16))
					{
						tcpCount++;
					}
					else
					{
						preferredCount++;
					}
				}
			}
			else
			{
				if (!streams[i].supports(16))
				{
					return true;
				}
				udpCount++;
			}

			if (udpCount + tcpCount + preferredCount >= 2)
			{
				result = true;
				break;
			}
		}

		return result;
	}

	PeerSet(final Session2 owner, final IpAddress tracker, final ReschedulableTask config, final TimeSink queueTracker)
	{
		super(owner.getConfig());
		this.owner = owner;
		this.tracker = tracker;
		this.config = config;
		this.queueTracker = queueTracker;
	}

	static ObjectSet chunkQueueOf(final PeerSet peers)
	{
		return peers.chunkQueue;
	}

	static boolean handleMessageOf(final PeerSet peers, final SslChannel message)
	{
		return peers.offerTask(message);
	}

	static void setNextIndex(final PeerSet peers, final int value)
	{
		peers.nextIndex = value;
	}

	private boolean acceptPeer(final HostPort2 h)
	{
		boolean result = true;
		// There are three outcomes. With enough transports, the peer is only logged and true is
		// returned. With fewer than three active, false is returned. Otherwise the peer is queued,
		// the pending count grows by one, and true is returned.
		if (hasEnoughPeers())
		{
			if (ProxyAwareSession.isDebugEnabled())
			{
				Log2.log((Object)("{%]Us2"+this.owner.getName()+"{%]aDn"+h), 15, "{%]YCg");
			}
		}
		else if (this.activeCount < 3)
		{
			result = false;
		}
		else
		{
			if (ProxyAwareSession.isDebugEnabled())
			{
				Log2.log((Object)("{%]r+T"+this.owner.getName()+"{%]aDn"+h), 15, "{%]YCg");
			}
			this.pendingQueue.add(h);
			this.nextIndex++;
		}

		return result;
	}

	@Override
	protected void onReady()
	{
		owner.addListener(handler);
		owner.enqueue(new PendingDecrementer(this));
	}

	@Override
	public XmlElement2 getDocument()
	{
		// Returns the first non-null XML config in chunkQueue's iteration order, or null when the
		// queue is empty or no entry has one.
		final Cursor i = chunkQueue.iterator6();
		while (i.hasNext())
		{
			final TransportSettings s = (TransportSettings)i.next();
			if (s.getXmlConfig() != null)
			{
				return s.getXmlConfig();
			}
		}
		return null;
	}

	static Session2 ownerOf(final PeerSet peers)
	{
		return peers.owner;
	}

	static ReschedulableTask configOf(final PeerSet peers)
	{
		return peers.config;
	}

	static int activeCountOf(final PeerSet peers)
	{
		return peers.activeCount;
	}

	static boolean completeWith(final PeerSet peers, final int code)
	{
		return peers.applyStatus(code);
	}

	static Connection2 connectionOf(final PeerSet peers)
	{
		// Returns the scheduler inherited from the base class.
		return peers.scheduler;
	}

	@Override
	public TransportSettings[] getStreams()
	{
		// Each call builds a new array sized to chunkQueue, so writing to the returned array does
		// not touch the queue.
		final TransportSettings result[] = new TransportSettings[chunkQueue.size()];
		chunkQueue.copyTo(result);
		return result;
	}

	static void setActiveCount(final PeerSet peers, final int value)
	{
		peers.activeCount = value;
	}

	static ObjectSink handlerOf(final PeerSet peers)
	{
		return peers.handler;
	}

	static ObjectSet pendingQueueOf(final PeerSet peers)
	{
		return peers.pendingQueue;
	}

	static boolean acceptPeer(final PeerSet peers, final HostPort2 h)
	{
		return peers.acceptPeer(h);
	}

	static IpAddress trackerOf(final PeerSet peers)
	{
		return peers.tracker;
	}

	/**
	 * The pending count is nextIndex: 1 for the set itself plus one per queued peer and started
	 * group. StreamCloseTask counts it down and completes the set at zero.
	 */
	static int getPendingCount(final PeerSet peers)
	{
		return peers.nextIndex;
	}

	static void setPendingCount(final PeerSet peers, final int value)
	{
		peers.nextIndex = value;
	}

	static ObjectSet getBuffer(final PeerSet peers)
	{
		return peers.pendingQueue;
	}

	static TimeSink getTracker(final PeerSet peers)
	{
		return peers.queueTracker;
	}

}
