/*
 * Builds the application context from an XML config. The constructor reads attributes for
 * identity, variant and time source, creates the background executor and the socket system, and
 * may start decoding a unique id. After that, one map holds both settings and per-factory streams,
 * and the methods shown read and change it only under syncLock. startBackground starts the
 * network, the time source and the executor.
 */
package prirono;

import java.io.File;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.util.BufferUtil;
import prirono.util.IntCounter;
import prirono.util.Sentinel;
import prirono.util.StringCodec;
import prirono.util.Tasks;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement;
import prirono.util.xml.XmlElement2;

public final class Application extends ConfigBase
{

	private Sentinel lastResult;

	/**
	 * Keys are both setting names and StreamFactory2 objects, so the same map holds plain settings
	 * and cached StreamConnection instances.
	 */
	private final HashArrayMap cache = new HashArrayMap();
	private final Tracker syncLock = Tracker.create(this);
	private final IntCounter eventQueue = new IntCounter(0);

	private final Runnable backgroundTask = new DatabaseWarningTask(this);

	private final ObjectRegistry config;
	private final LogSink logger;

	private final NetAddress settings;

	private XmlRequestFactory fileStore;
	private final String clientId;
	private final Connection2 executor;
	private final SocketSystem network;
	private final ConnectionFactory transportRegistry;

	private final LogTarget timeSource;

	private File cacheFile;
	private final String productName;
	private final String variant;

	private Tracker uniqueId;

	public Application(final String variant, final String appName, final String guid, final XmlElement2 config, final String cacheFileS, final boolean standalone, final ObjectRegistry contexts, final ConnectionFactory3 connectorFactory, final ConnectionFactory6 sf, final ConnectionFactory4 pf, final ConnectionFactory registry, final LogSink logSink, final IpAddress proxyInfo, final MapCollection overrides)
	{
		super();
		// Overrides are copied in before any XML is read; a null map leaves the cache empty.
		if (overrides != null)
		{
			this.cache.putAll(overrides);
		}
		final XmlElement2 viewer = config.asWrapped();
		// A null path leaves cacheFile null, and the AtomicFileWriter is built with that null.
		this.cacheFile = cacheFileS == null ? null : new File(cacheFileS);
		this.fileStore = new AtomicFileWriter(viewer, this.cacheFile);
		this.productName = appName == null ? "android-sdk" : appName;
		this.config = contexts;
		this.logger = logSink;
		// When guid is null, "NOID" is passed as the fallback id.
		this.clientId = NodeTypes.resolveSuperId(viewer, guid == null ? "NOID" : guid);
		// The address carries productName in part 3 and clientId in part 1; the executor's own
		// address adds "background" in part 5.
		this.settings = NetAddress.EMPTY.withPart(3, this.productName).withPart(1, this.clientId);

		final String version = viewer.getAttribute("Version", "1109222");
		// A missing Version attribute reads as "1109222" and passes. Any other value is only
		// reported through Assert with the version in the message, and construction goes on.
		if (!version.equals("1109222"))
		{
			Assert.checkQuietWithMessage(false, "{%]cFg{%]1GE {%]HER{%]DRO"+version);
		}

		// An explicit variant argument wins over the XML; with neither, the variant is the empty
		// string.
		this.variant = variant == null ? viewer.getAttribute("Variant", "") : variant;
		this.executor = Connection2.create(this, NodeTypes.resolveSuperId(viewer, "background"), 0, this.settings.withPart(5, "background"));
		this.executor.markFailed();
		this.network = new SocketSystem(this, sf, pf, registry, connectorFactory, proxyInfo);
		this.executor.getTransport();

		// UseTimeserver defaults to the standalone flag: for example, standalone true with no
		// attribute gives a TimeSynchronizer on the executor.
		if (ValueParser.getBooleanOrDefault(viewer, "UseTimeserver", standalone))
		{
			timeSource = new TimeSynchronizer(executor);
		}
		else
		{
			timeSource = LogTarget.defaultSink.create(this);
		}

		transportRegistry = registry;
		final String uniqueIdStr = ValueParser.getStringOr((XmlElement)viewer, "unique", (String)null);
		if (uniqueIdStr != null)
		{
			// The id is tried as base64 first, and only if that decode returns null is it parsed
			// as an endpoint and turned into bytes. If both fail, uniqueId stays null and no
			// DecodeTask is dispatched.
			byte[] uniqueIdRaw = StringCodec.base64.decode(uniqueIdStr);
			if (uniqueIdRaw == null)
			{
				final HostPort2 uniqueIdHp = ValueParser.parseEndpointOr(uniqueIdStr, (HostPort2)null);
				if (uniqueIdHp != null)
				{
					uniqueIdRaw = BufferUtil.toBytes(uniqueIdHp);
				}
			}
			if (uniqueIdRaw != null)
			{
				this.uniqueId = Tracker.create(this+"{%]GPJ");
				timeSource.dispatch(new DecodeTask(this, uniqueIdRaw));
			}
		}

		// The background task is added to the global hooks in the form wrapped by the executor.
		BackgroundHooks.hooks.add(this.executor.wrapTask(this.backgroundTask));
	}

	static Connection2 executorOf(final Application app)
	{
		return app.executor;
	}

	@Override
	public ObjectRegistry getRegistry()
	{
		return this.config;
	}

	static void setLastResult(final Application app, final Sentinel result)
	{
		app.lastResult = result;
	}

	@Override
	public Object getSetting(final String key)
	{
		// syncLock is the same lock that getSettingOr and openChannel hold, so this lookup never
		// overlaps their changes.
		synchronized (syncLock)
		{
			return cache.lookup(key);
		}
	}

	public void startBackground()
	{
		this.network.start();
		// The time source is started through a task on the executor, after the network has
		// started.
		this.executor.submit(Tasks.asStarter(this.timeSource));
		checkDone();
		// The value is non-null, so this stores "" under the key "backgroundActionsStarted".
		getSettingOr("backgroundActionsStarted", "");
	}

	private void checkDone()
	{
		// The executor is begun only when its state is 10003; in any other state it is left as it
		// is.
		if (this.executor.getState() == 10003)
		{
			this.executor.begin();
		}
	}

	@Override
	public LogTarget getStore()
	{
		return timeSource;
	}

	@Override
	public StreamConnection openChannel(final StreamFactory2 source)
	{
		synchronized (syncLock)
		{
			// A cached stream is reused only while it is running. A missing or stopped one is
			// replaced by a fresh source.createStream(this), stored under the same factory key.
			StreamConnection result = (StreamConnection)this.cache.lookup(source);
			if (result == null || !StatusCodes.isRunning(result))
			{
				result = source.createStream(this);
				this.cache.put(source, result);
			}
			return result;
		}
	}

	@Override
	public Object getSettingOr(final String key, final Object value)
	{
		synchronized (syncLock)
		{
			// A null value removes the key and returns what remove gives. Any other value is
			// stored with put, and put's result is returned.
			return value == null ? this.cache.remove(key) : this.cache.put(key, value);
		}
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public XmlElement2 getConfig()
	{
		return this.fileStore.getXml();
	}

	static LogTarget timeSourceOf(final Application app)
	{
		return app.timeSource;
	}

	@Override
	public String getVariant()
	{
		return this.variant;
	}

	@Override
	public Connection2 getExecutor()
	{
		return this.executor;
	}

	@Override
	public XmlRequestFactory getFileStore()
	{
		return this.fileStore;
	}

	@Override
	public NetAddress getAddress()
	{
		return this.settings;
	}

	@Override
	public SocketSystem getNetwork()
	{
		return this.network;
	}

	@Override
	public String getClientId()
	{
		return this.clientId;
	}

	@Override
	public String getProductName()
	{
		return this.productName;
	}

	static IntCounter eventQueueOf(final Application app)
	{
		return app.eventQueue;
	}

}
