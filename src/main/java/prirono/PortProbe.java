/*
 * Probes one target on four UDP ports in parallel and records which ports answer. The constructor
 * builds one PortAddress per port. onReady starts a response task for each and sets a 10000
 * timeout. When a probe's status is 40001, its frame is stored and attachPort sends a UdpRequest
 * with a ForwardingListener. onPortReply, reached through onPortReplyOf, parses the reply as XML;
 * the first good reply creates and starts a SessionController from it. pendingCount tracks ports
 * still outstanding, and applyStatus(40001) is applied when it reaches zero. supports, isEnabled
 * and allReady read portReady only once the fetcher is ready.
 */
package prirono;

import prirono.util.OctoBuffer;
import prirono.util.ParseException2;
import prirono.util.xml.XmlContext;
import prirono.util.xml.XmlElement2;
import prirono.util.xml.XmlNode;

public final class PortProbe extends AbstractTimedTask implements TransportSettings {

	/**
	 * An index i refers to the same port in ports, probes, portReady and portConns; supports maps
	 * versions 11 to 14 onto indices 0 to 3.
	 */
	private final int[] ports = {554, 5060, 6970, 8247};
	private final PortAddress[] probes = new PortAddress[ports.length];
	private final boolean[] portReady = new boolean[ports.length];
	private final AbstractFrame[] portConns = new AbstractFrame[ports.length];
	private final int networkType;
	private static final int[] retryDelays = new int[] { 0, 500, 1000, 2000 };
	private final ReschedulableTask listener;
	private int phase;
	private SessionController fetcher;
	private XmlNode config;
	/**
	 * Starts at 4, one per port; each failed probe or newly ready port lowers it by one.
	 */
	private int pendingCount = ports.length;
	private final Runnable retryTask = new StepTask(this);

	/**
	 * -1 unless the proxy is a direct ProxyConfig2 with priority at least 508, in which case the
	 * priority is capped at 1464 (600 gives 600, 2000 gives 1464); the result goes into each
	 * UdpRequest as networkType.
	 */
	private int computeMss() {
		int mss = -1;
		ProxyConfig proxy = scheduler.getTransport().getProxyConfig();
		if (proxy instanceof ProxyConfig2 && proxy.isDirect()) {
			int priority = proxy.getPriority();
			if (priority >= 508) {
				mss = Math.min(1464, priority);
			}
		}
		return mss;
	}
	@Override
	protected void onReady() {		
		for (int i = 0; i < probes.length; i++) {		
			ResponseHandler task = probes[i].createTask(scheduler.getTransport(),
					ConnectOptions.DEFAULT);
			addTask(task);
			// The index i goes with each probe's task, so its callback can tell which port
			// finished.
			task.enqueue(new DelayedCallTask(this, task, i));
		}
		// One overall 10000 delay is set after all probe tasks are queued.
		scheduleAfter(10000);
	}


	public PortProbe(Connection2 task, IpAddress target, ReschedulableTask listener) {
		super(task);
		if (isDebug()) {
			Log2.log((Object) new StringBuilder("{%]+h+").append(target).append(
					"{%]ZAR").toString(), 15, "{%]pCM");
		}
		this.listener = listener;
		networkType = computeMss();
		// The probes differ only in port; all use the same target address.
		for (int i = 0; i < this.probes.length; i++) {
			PortAddress address = new PortAddress(42, new PrefixGram(-1,
					new UdpEndpoint(new HostPort2(target, this.ports[i]))));
			this.probes[i] = address;
		}
		enqueue(new ErrorCheckTask(this));
	}
	@Override
	public XmlElement2 getXmlConfig() {
		return getConfig2();
	}
	@Override
	public HostPort2 getTransport() {
		return null;
	}
	@Override
	public boolean supports(int version) {
		boolean supports = false;
		if (fetcher != null && fetcher.isReady()) {
			if (version == 11) {
				// Without a ready fetcher, every version reports false even when a port has
				// answered.
				supports = portReady[0];
			} else if (version == 12) {
				supports = portReady[1];
			} else if (version == 13) {
				supports = portReady[2];
			} else if (version == 14) {
				supports = portReady[3];
			}
		}
		return supports;
	}
	@Override
	public boolean isEnabled() {
		boolean enabled = false;
		if (fetcher != null && fetcher.isReady()) {
			// true as soon as any port is ready.
			for (boolean ready : portReady) {
				if (ready) {
					return true;
				}
			}
		}
		return enabled;
	}
	@Override
	public int getPriority() {
		// 0 until a fetcher exists.
		return fetcher == null ? 0 : fetcher.getVersion();
	}

	private static final boolean isDebug() {
		return ProxyAwareSession.isDebugEnabled();
	}
	private void onProbeDone(ResponseHandler task, int port) {
		int status = task.getStatus();
		// Any status other than 40001 counts as a finished port; if all four end this way, the
		// count goes from 4 to 0 and applyStatus(40001) runs.
		if (status != 40001) {
			Log2.log((Object) new StringBuilder("{%]Ykt").append(
						StatusCodes.describeCode(task.getStatus())).toString(), 10,
						"{%]pCM");
			if (--pendingCount <= 0)
				applyStatus(40001);
		} else {
			// Only the first successful probe moves phase from 0 to 1 and schedules retryTask
			// after delays[1] - delays[0] = 500; later successes skip this.
			if (phase == 0) {
				int[] delays = retryDelays;
				int nextPhase = 1;
				phase = nextPhase;
				int delay = delays[nextPhase] - retryDelays[0];
				if (isDebug()) {
					Log2.log((Object) new StringBuilder("{%]pvX").append(
							delay).append("{%]aMQ").toString(), 15,
							"{%]pCM");
				}
				scheduleTask(delay, retryTask);
			}
			portConns[port] = task.getResponse();
			attachPort(port);
		}
	
	}
	private void onPortReply(PooledMessage message, int i) {
		// A repeat reply for a port that is already ready is only logged, so each port lowers
		// pendingCount once.
		if (portReady[i]) {
			if (isDebug()) {
				Log2.log((Object) new StringBuilder("{%]CVd")
						.append(ports[i]).append("{%]3kL").toString(), 15,
						"{%]pCM");
			}
		} else {
			OctoBuffer buffer = message.getView();
			try {
				// config is overwritten by each reply that parses; on a parse error the port stays
				// not ready and the count is unchanged.
				config = XmlContext.parse(buffer);
			} catch (ParseException2 e) {
				Log2.log(e, "{%]gvA", 12, "{%]pCM");
				return;
			}
			if (fetcher == null) {
				try {
					fetcher = new SessionController(
							scheduler,
							probes[i],
							UdpRetryConfig.parse(config),
							getContext().getClientId());
				} catch (ParseException2 e) {
					Log2.log(e, "{%]bWr", 12, "{%]pCM");
					return;
				}
				// Adding 1000 keeps the four port events alone from bringing the count to zero
				// once a fetcher exists: starting from 4, the first reply leaves 1003.
				pendingCount += 1000;
				addTask(fetcher);
				fetcher.enqueue(new TimeoutTask6(this));
				fetcher.start();
				// A second, longer 15000 delay is set when the fetcher starts.
				scheduleAfter(15000);
			}
			if (isDebug()) {
				Log2.log((Object) new StringBuilder("{%]AZ8").append(ports[i])
						.toString(), 15, "{%]pCM");
			}
			portReady[i] = true;
			if (--pendingCount <= 0)
				applyStatus(40001);
		}
	}
	private void attachPort(int i) {
		// The request carries the client id, the computed networkType and the probe's version.
		UdpRequest route = UdpRequest.ofFinal(scheduler
				.getContext().getClientId(), networkType, probes[i].getVersion());
		// The listener is set before the request is sent, so a reply that arrives right after the
		// send has somewhere to go.
		portConns[i].setPacketListener(new ForwardingListener(this,i));
		portConns[i].deliver(route.toBuffer(), probes[i]);
		if (isDebug()) {
			Log2.log((Object) new StringBuilder("{%]bGY").append(i).append(
					"{%]TE3").append(route).toString(), 15, "{%]pCM");
		}
	}
	public XmlNode getConfig2() {
		if (isDebug()) {
			Log2.log((Object) new StringBuilder("{%]R3S").append(config).toString(),
					15, "{%]pCM");
		}
		return this.config;
	}
	boolean allReady() {
		boolean ready;
		if (fetcher != null && fetcher.isConnected3() && fetcher.isReady()) {
			// Stricter than isEnabled: the fetcher must also be connected, and all four ports must
			// be ready.
			ready = portReady[0] && portReady[1] && portReady[2]
					&& portReady[3];
		} else
			ready = false;
		return ready;
	}

	static void onPortReplyOf(PortProbe probe, PooledMessage message, int i) {
		probe.onPortReply(message, i);
	}

	static int pendingOf(PortProbe probe) {
		return probe.pendingCount;
	}

	static void setPending(PortProbe probe, int count) {
		probe.pendingCount = count;
	}

	static boolean isReadyOf(PortProbe probe, int code) {
		return probe.applyStatus(code);
	}

	static int stateOf(PortProbe probe) {
		return probe.getStatus();
	}

	static SessionController fetcherOf(PortProbe probe) {
		return probe.fetcher;
	}

	/**
	 * A probe is complete once it has finished, whatever its code.
	 */
	boolean isComplete() {
		// true for success and failure alike.
		return isFinished();
	}

	static boolean debugEnabled() {
		return isDebug();
	}

	static int phaseOf(PortProbe probe) {
		return probe.phase;
	}

	static void setPhase(PortProbe probe, int phase) {
		probe.phase = phase;
	}

	static int[] getRetryDelays() {
		return retryDelays;
	}

	static int[] portsOf(PortProbe probe) {
		return probe.ports;
	}

	static void scheduleOf(PortProbe probe, int delay, Runnable task) {
		probe.scheduleTask(delay, task);
	}

	static Runnable retryTaskOf(PortProbe probe) {
		return probe.retryTask;
	}

	static AbstractFrame[] connsOf(PortProbe probe) {
		return probe.portConns;
	}

	static boolean[] readyOf(PortProbe probe) {
		return probe.portReady;
	}

	static void attachPortOf(PortProbe probe, int i) {
		probe.attachPort(i);
	}

	static void onProbeDoneOf(PortProbe probe, ResponseHandler task, int port) {
		probe.onProbeDone(task, port);
	}

}
