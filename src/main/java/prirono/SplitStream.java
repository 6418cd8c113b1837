/*
 * A node that spreads one connection over several child streams. connect frames the start of the
 * body, builds one PeerSlot per child label, and runs them through a DelayedRetryTask.
 * createStream wraps each child in a PrefixStream(645) whose ChunkedWriter feeds a shared
 * NodeStream. Equality, hash and XML follow the ordered children, and rebind builds a new node
 * only when a child or the attributes change.
 */
package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.util.ArrayUtils;
import prirono.util.OctoBuffer;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

public final class SplitStream extends ResolvableNode
{

	public final ResolvableNode[] streams;

	/**
	 * Holds one label per entry of streams, built by ConnectionLabel.createAll unless passed in.
	 */
	final ConnectionLabel[] streamArray;

	private final int hash;

	@Override
	public TransferSession connect(final ConnectionContext context, final ConnectOptions options, OctoBuffer body)
	{
		final int mode;
		final OctoBuffer stub;
		// There are three body cases. A null or empty body gets a fresh 8-byte head and is kept as
		// the stub. A body whose describe() is under 6000 is sent as it is with no stub. A larger
		// body is split as below.
		if (body != null && !body.isEmpty())
		{
			if (body.describe() < 6000)
			{
				stub = null;
			}
			else
			{
				// large bodies: the first 4000 bytes go inline, the rest is handed on
				final OctoBuffer head = new OctoBuffer(4020);
				head.reserve(20);
				head.writeLong(20L);
				head.appendN(body, 4000);
				stub = body;
				body = head;
			}
			MuxSession.writeSettings(body);
			// Bodies with data use mode 2147479553 and empty ones use 2147479552; the mode is
			// passed on to the ConnectionHandler.
			mode = 2147479553;
		}
		else
		{
			final OctoBuffer head = new OctoBuffer(8);
			mode = 2147479552;
			stub = body;
			body = head;
		}
		body.write(MultiSourceStream.terminatorBytesA);
		// 645 must match the PrefixStream(645) that createStream puts on each stream.
		body.writeShort(645);
		final TransferSession result = new TransferSession(context, this, stub);
		if (options == null)
		{
			// Without options, the session fails with 40027 and is returned at once, with no slots
			// and no timer.
			result.fail(40027);
		}
		else
		{
			final PeerSlot[] connections = PeerSlot.createAll(this.streamArray);
			// A single slot takes the options whole; otherwise options.split is asked for
			// streamArray.length parts, one per slot.
			if (connections.length == 1)
			{
				connections[0].route = options;
			}
			else
			{
				final ConnectOptions[] optionsArray = options.split(this.streamArray.length);
				for (int i = 0; i < connections.length; i++)
				{
					connections[i].route = optionsArray[i];
				}
			}
			final DelayedRetryTask timer = new DelayedRetryTask(context.connection, new IteratorSource(this, connections, context, body));
			// The timer starts before the handler and the delivery task exist, and the session's
			// source is set to the timer before delivery is enqueued.
			timer.start();
			final ConnectionHandler handler = new ConnectionHandler(this, result, connections, mode, timer);

			final ChunkedWriter splitter = new ChunkedWriter(MultiSourceStream.terminatorBytesB, "split3!", handler);
			splitter.count = 4000;
			result.setSource(timer);
			timer.enqueue(new ResultDeliveryTask(this, timer, splitter, result));
		}
		return result;
	}

	@Override
	public int getPriority()
	{
		// The result is the lowest child priority minus 3: children at 5 and 8 give 2, and with no
		// children it is Integer.MAX_VALUE - 3.
		int smallest = Integer.MAX_VALUE;
		for (final ResolvableNode item : this.streams)
		{
			smallest = Math.min(smallest, item.getPriority());
		}
		return smallest - 3;
	}

	@Override
	public StreamNode createStream(final ConnectionContext context)
	{
		final NodeStream session = new NodeStream(context, this);
		final PeerSlot[] connections = new PeerSlot[this.streams.length];
		final StreamNode[] writers = new StreamNode[connections.length];
		// Each child gets its own BlockReceiver at index i and its own ChunkedWriter, and all of
		// them report to the one NodeStream session.
		for (int i = 0; i < connections.length; ++i)
		{
			final BlockReceiver handler = new BlockReceiver(this, session, connections, i);
			// The terminators are swapped relative to connect: A is the separator here and B is
			// the data.
			final ChunkedWriter splitter = new ChunkedWriter(MultiSourceStream.terminatorBytesA, "split3", handler);
			splitter.data = MultiSourceStream.terminatorBytesB;
			splitter.first = false;
			splitter.count = 4000;
			writers[i] = new PrefixStream(645, this.streams[i]).openStream(context, splitter);
		}
		session.start(writers, new HandlerUpdateTask(this, writers, connections, session));
		return session;
	}

	@Override
	public TextAppender transform(final TextAppender buffer)
	{
		// Two children a and b render as "[a|b]+split"; a single child renders bare, as "a+split".
		if (this.streams.length != 1)
		{
			buffer.appendChar('[');
			for (int i = 0; i < this.streams.length; ++i)
			{
				if (i != 0)
				{
					buffer.appendChar('|');
				}
				this.streams[i].transform(buffer);
			}
			buffer.appendChar(']');
		}
		else
		{
			this.streams[0].transform(buffer);
		}
		return buffer.appendOrNull("+split");
	}

	@Override
	public ResolvableNode rebind(final TransformOption options)
	{
		// Children are compared by identity, and any child that applyTo replaced forces new labels
		// from ConnectionLabel.createAll.
		boolean sameObjects = true;
		ResolvableNode[] streams = new ResolvableNode[this.streams.length];
		for (int i = 0; i < this.streams.length; ++i)
		{
			final ResolvableNode stream = options.applyTo(this.streams[i]);
			if (stream != this.streams[i])
			{
				sameObjects = false;
			}
			streams[i] = stream;
		}
		final MapCollection newCache = options.normalize(this);
		final ConnectionLabel[] baseNamesNew;
		if (sameObjects)
		{
			// If the children and the attributes object are the same, this node is returned
			// unchanged. Same children with new attributes reuse the old arrays and labels.
			if (newCache == this.attributes)
			{
				return this;
			}
			streams = this.streams;
			baseNamesNew = this.streamArray;
		}
		else
		{
			baseNamesNew = ConnectionLabel.createAll(streams);
		}
		return new SplitStream(streams, baseNamesNew, newCache);
	}

	private SplitStream(final ResolvableNode[] streams, final ConnectionLabel[] baseNames, final MapCollection newCache)
	{
		super(newCache);
		this.streams = streams;
		this.streamArray = baseNames;
		// The hash depends on the order of the children and is computed once. Attributes are left
		// out, as they are in matches.
		int dataHash = 199832;
		for (final ResolvableNode item : streams)
		{
			// For example, children with hashes h1 and h2 give (199832 * 19 + h1) * 19 + h2,
			// wrapping on int overflow.
			dataHash = item.hashCode() + dataHash * 19;
		}
		this.hash = dataHash;
	}

	@Override
	public Node[] subNodes()
	{
		return streams;
	}

	@Override
	protected XmlNode toXml(final HashArrayMap cache)
	{
		final XmlNode[] xml = new XmlNode[this.streams.length];
		for (int i = 0; i < xml.length; ++i)
		{
			xml[i] = this.streams[i].toXmlNode();
		}
		final XmlNode result = new XmlNode("splitstream", cache);
		// The element is named "splitstream" and holds one child node per stream, in order.
		result.addChildren(new CircularBuffer(xml, false));
		return result;
	}

	SplitStream(final ResolvableNode[] streams, final ConnectionLabel[] baseNames, final MapCollection newCache, final SplitStream unused)
	{
		this(streams, baseNames, newCache);
	}

	@Override
	protected boolean matches(final Object o)
	{
		if (!(o instanceof SplitStream))
		{
			return false;
		}
		final SplitStream that = (SplitStream)o;
		// Two nodes match when their children arrays are equal element by element, in order.
		return ArrayUtils.objectArraysEqual(this.streams, that.streams);
	}

	@Override
	public int hashCode()
	{
		return this.hash;
	}

	public SplitStream(final ResolvableNode[] streams)
	{
		// Labels are built from the children, and the attributes start as null.
		this(streams, ConnectionLabel.createAll(streams), null);
	}

	@Override
	public Node getParent()
	{
		// A single child serves as the parent; with more than one child there is none.
		return streams.length == 1 ? streams[0] : null;
	}
}
