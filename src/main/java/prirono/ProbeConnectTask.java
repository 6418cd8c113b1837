/*
 * Probes HTTP reachability of one address on port 80 using TestHttp probes added as children. When
 * ready and not finished, it starts a direct probe with a 5000 ms timeout and queues start and
 * follow-up tasks on the second session. attemptConnect starts further probes through a given
 * endpoint. Static accessors give the helper tasks the state, attempt count, session and context.
 * A stored ProxyConfig2 can only be read back while the status is 40001.
 */
package prirono;

public final class ProbeConnectTask extends AbstractTimedTask {
    final IpAddress address;
    private final Session2 scheduler3;
    /**
     * Starts at 1 and each new probe increments it, so the first probe makes it 2.
     */
    private int attempts = 1;
    private ProxyConfig2 connection;

    private TestHttp newProbe(Connection2 context) {
        attempts += 1;
        TestHttp probe = new TestHttp(context, null, false,
                new HostPort2(address, 80));

        addChild(probe);
        probe.enqueue(new ResponseTask5(this, probe));
        return probe;
    }

    static int getState(ProbeConnectTask task) {
        return task.status;
    }

    static void connectTo(ProbeConnectTask task, HostPort2 endpoint) {
        task.attemptConnect(endpoint);
    }

    private void attemptConnect(HostPort2 endpoint) {
        attempts += 1;
        // Unlike newProbe, this probe goes through the given endpoint with a true flag and gets a
        // SessionCloseTask. The debug LogTask2 is queued ahead of it only when debug logging is
        // on.
        TestHttp probe = new TestHttp(scheduler, endpoint, true,
                new HostPort2(address, 80));

        if (isSupported()) {
            probe.enqueue(new LogTask2(this, probe));
        }
        probe.enqueue(new SessionCloseTask(this, endpoint, probe));

        addChild(probe);
        probe.scheduleAfter(5000);
        probe.start();
    }

    @Override
    protected void onReady() {
        if (isFinished())
            Log2.log((Object) "{%]y/C", 15, "{%]GwB");
        else {
            TestHttp probe = newProbe(scheduler);

            probe.scheduleAfter(5000);
            probe.start();

            scheduler3.enqueue(new ProbeStartTask(this));
            scheduler3.enqueue(new ProbeFollowUpTask(this));
        }
    }

    static int getAttempts(ProbeConnectTask task) {
        return task.attempts;
    }

    ProbeConnectTask(Connection2 context,
                     Session2 queue, IpAddress address) {
        super(context);

        scheduler3 = queue;
        this.address = address;

        // The status log task is queued only while debug logging is enabled.
        if (isSupported()) {
            Log2.log((Object) ("{%]tRa" + address + "{%]ZAR"),
                    15, "{%]GwB");

            enqueue(new StatusLogTask2(this));
        }
    }

    static void setAttempts(ProbeConnectTask task, int count) {
        task.attempts = count;
    }

    static Connection2 getContext(ProbeConnectTask task) {
        return task.scheduler;
    }

    private static boolean isSupported() {
        return ProxyAwareSession.isDebugEnabled();
    }

    static void setConnection(ProbeConnectTask task, ProxyConfig2 config) {
        task.connection = config;
    }

    static boolean tryState(ProbeConnectTask task, int state) {
        return task.applyStatus(state);
    }

    static Session2 sessionOf(ProbeConnectTask task) {
        return task.scheduler3;
    }

    static boolean isSupportedNow() {
        return isSupported();
    }

	ProxyConfig2 getConnection() {
		Assert.check(getStatus() == 40001);
		return connection;
	}
}
