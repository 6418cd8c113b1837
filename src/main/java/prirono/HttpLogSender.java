/*
 * Background sender that delivers pending packets to HTTP log servers. execute first calls
 * syncWithServers to resolve the configured hosts and find one that answers 200 and passes
 * LogFormatter's client check, then loops waiting on lock and hands pending packets to sendBatch.
 * sendBatch writes packets into sendBuffer, copies them into a response buffer and posts it
 * through receiveResponse, which retries with growing delays and falls back to syncWithServers
 * when the current server fails. Network work runs on connection as NodeStarter and PeerConnector
 * tasks while the calling thread blocks on a SignalLatch; running controls shutdown, and mon holds
 * the retry waits that flush cuts short.
 */
package prirono;

import prirono.util.xml.XmlElement2;

public final class HttpLogSender extends ClientSession2
{
    /**
     * Monitor for the waits in scheduleRetry; flush signals it to end a wait early.
     */
    private final MonitorLock mon = MonitorLock.create(this, "{%]Zjg");
    /**
     * Reused for each round of sendBatch and reset before packets are written into it.
     */
    private final prirono.util.ByteBuffer2 sendBuffer = new prirono.util.ByteBuffer2(1024);
    private ClientContext handle;
    private final Connection2 connection;
    /**
     * True only when the constructor made its own Connection2, so finishSend shuts down only a
     * connection this sender created.
     */
    private final boolean sys;
    /**
     * Static, so connection names are numbered across all instances: HttpSender_1, HttpSender_2
     * and so on.
     */
    private static final prirono.util.IntCounter counter = new prirono.util.IntCounter();
    /**
     * Starts true; onStop and finishSend clear it with getAndSet, which lets onStop's body run at
     * most once.
     */
    private final prirono.util.SyncFlag running = new prirono.util.SyncFlag(true);

    /**
     * Loops until a server returns 200 from an Prirono client, then makes it current and returns
     * true. Returns false only when a retry wait is refused and either one refusal was already
     * allowed or flow control is off.
     */
    private boolean syncWithServers()
    {
        // One delay policy serves both failure paths, so delays keep growing across empty
        // resolutions and failed passes over the node list alike.
        prirono.util.DelayPolicy delayPolicy = new prirono.util.Ramp(
            100, 2.0, 5000, 15 * 60 * 1000);

        // Built once and reused for every request in this call.
        prirono.util.ByteBuffer2 payload = buildHelloMessage();

        for (boolean skipNextDelay = false;;)
        {
            // Hosts are resolved again on each outer pass; a failed or empty resolution keeps the
            // last non-empty list in incoming.
            Url[] addresses = resolveHosts(config.outgoing);

            if (addresses != null && addresses.length != 0)
                config.incoming = addresses;

            if (config.incoming.length == 0)
            {
                long delay = delayPolicy.nextLong();

                Log2.logAt(
                    (Object)(
                        "{%]PB4" +
                        delay +
                        "{%]cOO" +
                        prirono.util.PropertyDump.format(config.outgoing)),
                    20, "{%]WYj");

                // With flow control on, the first refused wait is tolerated and the loop runs once
                // more without waiting; the next refusal returns false.
                if (scheduleRetry(delay))
                    continue;
                else if (skipNextDelay || !flowControl.isEnabled())
                    return false;
                else
                    skipNextDelay = true;
            }
            else
            {
                prirono.collection.util.CircularBuffer nodes =
                    buildPacketList();
                // This loop never goes back to resolve hosts again: after a full failed pass it
                // waits and retries the same node list, so it ends only by returning.
                for (;;)
                {
                    for (int i = 0; i < nodes.size(); ++i)
                    {
                        Url url = (Url)nodes.getAt(i);

                        Log2.logMessage("{%]NLT" + url, 20, "{%]WYj");

                        HttpRequestHeader request = buildLogRequest(
                            payload);

                        // The sync request always carries sequence 0.
                        request.setHeader("Prirono-Sequence", "0");

                        HttpResponse response = requestHost(url, request);
                        // A null response means the request failed; requestHost has already logged
                        // why, and the next node is tried.
                        if (response == null)
                            continue;
                        // Captured right after the response arrives, before any checks, so
                        // recordServerTime gets the time closest to the reply.
                        long syntheticTime = clock.currentTime2();
                        boolean timeIsReal = clock.isAdvancing();
                        if (response.getStatusCode() != 200 &&
                            response.getStatusCode() != 302)
                        {
                            Log2.logMessage(
                                "{%]cEl" + url + "{%]aP9" +
                                response.getStatusCode(),
                                20, "{%]WYj");
                            continue;
                        }

                        // A 200 or 302 that is not from an Prirono client is handled like a
                        // failure, and the next node is tried.
                        if (!LogFormatter.isPrironoClient(response))
                        {
                            Log2.logAtTagged(
                                url + "{%]rXn\n" +
                                "{%]ZBj" +
                                response + "{%]ZBl",
                                10, "{%]WYj", "{%]bQs");

                            continue;
                        }

                        if (response.getStatusCode() == 302)
                        {
                            // We got a response, but are being asked to look
                            // elsewhere.
                            Url newAddress = prirono.util.ValueParser.parseNodeOr(
                                response.getHeader("Location"), (Url)null);

                            if (newAddress != null)
                            {
                                addresses = resolveHosts(
                                    new Url[] { newAddress });

                                if (addresses != null)
                                {
                                    for (int j = 0; j < addresses.length; j++)
                                    {
                                        if (! nodes.contains(addresses[j]))
                                        {
                                            // Each new address goes right after the current node,
                                            // so it is tried next in this pass; nodes [A, B] with
                                            // A redirecting to C become [A, C, B]. Several
                                            // addresses end up in reverse order because each is
                                            // inserted at the same position.
                                            nodes.insert(i + 1, addresses[j]);
                                        }
                                    }
                                }
                            }
                            else
                            {
                                Log2.logAt(
                                    (Object)("{%]+2h" + url + "{%]JUO" + response),
                                    5, "{%]WYj");
                            }

                            continue;
                        }

                        recordServerTime(
                            url, response.start(),
                            syntheticTime, timeIsReal);

                        // The Host header of the reply sets the client address; a value HostPort2
                        // cannot parse is logged and ignored, and the sync still succeeds.
                        String oct = response.getHeader("Host");

                        if (oct != null)
                        {
                            try
                            {
                                clientInfo.setAddress(HostPort2.parse(oct));
                            }
                            catch (Exception e)
                            {
                                Log2.logAtTagged(
                                    e, "{%]e+4", 12, "{%]WYj");
                            }
                        }

                        applyLevel(response);

                        serverCounter.incrementAndGet();

                        // Success makes this node current and clears closing and finished, so
                        // execute and sendBatch stop resyncing.
                        config.current = url;
                        config.closing = false;
                        config.finished = false;
                        config.startTime = clock.currentTime2();
                        config.aborted = true;

                        return true;
                    }

                    // Every node in the list failed in this pass.
                    long delay = delayPolicy.nextLong();

                    Log2.logAt(
                        (Object)("{%]PB4" + delay + "{%]hfN{%]CDf{%]Adb"),
                        20, "{%]WYj");

                    if (scheduleRetry(delay))
                        continue;
                    else if (skipNextDelay || !flowControl.isEnabled())
                        return false;
                    else
                        skipNextDelay = true;
                }
            }
        }
    }

    /**
     * Posts the buffer to config.current until it answers 200 and passes the client check, then
     * returns the response body stream. Returns null when stopped or when a needed resync fails.
     */
    private prirono.util.ByteStream receiveResponse(prirono.util.ByteBuffer2 received)
    {
        boolean keepPolling = true;
        // When this policy reports finished, the next pass resyncs even if the server did not
        // fail.
        prirono.util.DelayPolicy policy = new prirono.util.Ramp(500, 2.0, 0, 30 * 60 * 1000);

        for (;;)
        {
            HttpRequestHeader request = buildLogRequest(received);

            HttpResponse response = requestHost(
                config.current, request);

            boolean serverFailed = false;

            if (response != null)
            {
                int code = response.getStatusCode();

                if (code == 200)
                {
                    if (LogFormatter.isPrironoClient(response))
                    {
                        applyLevel(response);

                        return response.current();
                    }
                    else
                    {
                        Log2.logAt(
                            (Object)(
                                config.current + "{%]IEw{%]o8p" +
                                "\n" +
                                "{%]ZBj" + "\n" + response + "{%]ZBl" +
                                "\n" +
                                "{%]YWI" + response.headerBuffer()),
                            10, "{%]WYj");

                        serverFailed = true;
                    }
                }

                // These codes, and a 200 that fails the client check, count as server failure and
                // force a resync. Other codes and a null response just wait and retry the same
                // server.
                if (code == 503 ||
                    code == 403 ||
                    code == 404 ||
                    code == 302)
                {
                    serverFailed = true;
                }
            }

            // keepPolling is cleared only on a pass that found the sender stopped, so after stop
            // one more request is made after the resync and then null is returned.
            if (! keepPolling)
                return null;

            // Once stopped, look for servers one more time and then give up.
            if (! running.get())
            {
                serverFailed = true;
                keepPolling = false;
            }

            // syncWithServers is called only when needed; if it fails the batch is given up.
            if ((serverFailed || policy.isFinished()) && ! syncWithServers())
                return null;

            // The result is ignored; once stopped, scheduleRetry returns at once, so the retry
            // follows without delay.
            scheduleRetry(policy.nextLong());
        }
    }

    @Override
    public void onStop()
    {
        // Only the first call does the shutdown work.
        if (running.getAndSet(false))
        {
            Log2.logAt("{%]Ebq{%]CDf", 20, "{%]WYj");

            // flush wakes any retry wait and onStart wakes execute's wait, so both threads see
            // running is false.
            flush();
            onStart();

            // Waits five times the timeout (5 seconds, or 15 with flow control on) and logs how
            // long the waits actually took.
            long timeout = 1000;

            if (flowControl.isEnabled())
                timeout = 3000;

            long start = clock.currentTime2();

            for (int i = 0; i < 5; ++i)
                waitFor(timeout);

            Log2.logAt(
                (Object)(
                    "{%]8my{%]CDf{%]iLB" +
                    (clock.currentTime2() - start) + "{%]RX+"), 15, "{%]WYj");
        }
    }

    /**
     * Sends at least size packets in rounds: each round resyncs if the server finished, fills
     * sendBuffer with a new sequence number, copies it into a fresh buffer and posts it through
     * receiveResponse. It stops on a round that sends nothing or a failed post.
     */
    private void sendBatch(int size)
    {
        int totalReported = 0;

        Log2.logAt(
            (Object)("{%]G8B" + size + "{%]dBy" + System.currentTimeMillis()),
            20, "{%]WYj");

        while (totalReported < size)
        {
            if (config.finished)
            {
                Log2.logAt("{%]Dmw", 20, "{%]WYj");

                if (! syncWithServers())
                    return;
            }

            prirono.util.ByteBuffer2 responseBuffer = new prirono.util.ByteBuffer2(1024);

            sendBuffer.reset();

            // Asks for what is still owed; with size 10 and 6 sent in the first round, the second
            // asks for 4.
            int sentMinimum = size - totalReported;

            int sentNow = sendPackets(
                sentMinimum, sendBuffer, sequence.incrementAndGet());

            // A round with no packets ends the batch rather than looping forever.
            if (sentNow == 0)
                break;

            totalReported += sentNow;

            StreamCopier.copyStream(
                responseBuffer, sendBuffer, (byte)1);

            // Only logged; a buffer over 4 MiB is still sent.
            if (responseBuffer.size() > 4 * 1024 * 1024)
            {
                Log2.logAt(
                    (Object)("{%]rx4" + responseBuffer.size()),
                    12, "{%]WYj");
            }

            prirono.util.ByteStream response = receiveResponse(responseBuffer);

            if (response == null)
            {
                break;
            }

            // Reached only after the server accepted the round.
            config.closing = true;

            config.rateLimiter.getAndSet(clock.currentTime2());

            // The backlog is emptied after each accepted round.
            while (! backlog.isEmpty())
            {
                Packet packet = (Packet)backlog.removeFirst();
            }
        }
    }

    @Override
    public void execute()
    {
        // With no servers configured, a NoOpListener becomes the sink and the sender finishes
        // without sending.
        if (config.outgoing == null || config.outgoing.length == 0)
        {
            Log2.logAt("{%]SP+", 5, "{%]WYj");

            handle.setServerSink(
                new NoOpListener());

            finishSend();

            return;
        }

        Log2.setLevel(12);

        // If no server can be reached at start, the sender logs the pending count and finishes.
        if (! syncWithServers())
        {
            Log2.logAt(
                (Object)(
                    "{%]qr7{%]CDf{%]+Wk" +
                    "{%]VmV" + prirono.util.PropertyDump.format(config.outgoing) +
                    "\n" +
                    "{%]6CU" + pendingPackets.size()),
                10, "{%]WYj");

            finishSend();

            return;
        }

        Log2.logAt(
            (Object)(
                "{%]ZfH" +
                "{%]CDf{%]qOz" + config.current.getHost() +
                "{%]uKY"),
            12, "{%]WYj");

        for (;;)
        {
            // On stop, all pending packets are sent in one last batch before finishing.
            if (! running.get())
            {
                Log2.logAt("{%]Tdx{%]CDf", 15, "{%]WYj");

                int remaining;

                synchronized (lock)
                {
                    remaining = pendingPackets.size();
                }

                sendBatch(remaining);

                break;
            }

            int reportedGoodSize;

            synchronized (lock)
            {
                // While paused is set the loop does not wait; otherwise it waits at most one hour
                // or the outQueue value, whichever is smaller.
                if (! config.paused)
                {
                    lock.waitFor(
                        Math.min(
                            60 * 60 * 1000, config.outQueue.get()));
                }

                reportedGoodSize = pendingPackets.size();
            }

            // finished is set by onClose; the resync result is ignored and the loop starts over.
            if (config.finished)
            {
                Log2.logAt("{%]Dmw", 20, "{%]WYj");

                syncWithServers();

                continue;
            }

            // The decision uses the count seen after the wait, but the batch size is read again
            // under lock since more packets may have arrived.
            if (shouldReport(reportedGoodSize))
            {
                int size;

                synchronized (lock)
                {
                    size = pendingPackets.size();
                    config.priority = 101;
                }

                sendBatch(size);
            }
        }

        finishSend();
    }

    public HttpLogSender(ConfigBase config, ClientContext handle, TimeSource time, XmlElement2 root)
    {
        super("HttpLogSnd", time);

        this.handle = handle;

        this.config = new StreamState(config, time);
        // Stores the difference between the system clock and the time source's clock.
        this.config.bytesSent = (
            System.currentTimeMillis() - time.currentTime2());

        // When enabled, the sender owns a new connection and starts it; otherwise it shares the
        // config's executor and never shuts it down.
        if (config.isEnabled())
        {
            this.connection = Connection2.create(
                config, "HttpSender_" + counter.incrementAndGet(), 2);

            connection.begin();

            sys = true;
        }
        else
        {
            connection = config.getExecutor();

            sys = false;
        }

        setClientInfo(
            ClientContext.startTime(), LogFormatter.version(), handle.getName(), "1109222");

        loadServers(root, config);

        Log2.logAt(
            (Object)("{%]CDf{%]I9S" + prirono.util.PropertyDump.format(this.config.outgoing)),
            12, "{%]WYj");
    }

    @Override
    public void onStart()
    {
        // Setting paused and signalling ends execute's wait and keeps it from waiting again while
        // paused is set.
        synchronized (lock)
        {
            config.paused = true;
            lock.signal();
        }
    }

    @Override
    protected void flush()
    {
        // Holding mon is needed to signal it; this wakes a thread sleeping in scheduleRetry.
        synchronized (mon)
        {
            // Allow for interrupted sleep.

            mon.signalAll();
        }
    }

    /**
     * Waits a random time from 10 to interval + 9 ms while running and returns true; returns false
     * at once when stopped. An interval of 5000 gives 10 to 5009 ms.
     */
    private boolean scheduleRetry(long interval)
    {
        boolean result = false;

        // Negative intervals become 0, and longs are cut to int.
        int maximum = Math.max(0, (int)interval);
        
        synchronized (mon)
        {
            if (running.get())
            {
                int offset = prirono.util.ByteUtils.random.nextInt(maximum);
                mon.waitFor(offset + 10);
                result = true;
            }
        }

        return result;
    }

    /**
     * Resolution runs as a NodeStarter task on the connection while this thread waits on the
     * latch. Returns null rather than an empty array when nothing resolved.
     */
    private Url[] resolveHosts(Url[] hosts)
    {
        prirono.util.SignalLatch started = new prirono.util.SignalLatch();
        prirono.collection.util.CircularBuffer buffer = new prirono.collection.util.CircularBuffer();

        connection.request(
            false, new NodeStarter(this, hosts, buffer), started);

        started.await();

        if (buffer.size() == 0)
            return null;
        else
        {
            Url[] result = new Url[buffer.size()];

            buffer.copyTo(result);

            return result;
        }
    }

    private void finishSend()
    {
        // Also makes any later scheduleRetry return false at once.
        running.getAndSet(false);

        if (sys)
            connection.shutdown();
    }

    /**
     * Runs a PeerConnector on the connection and blocks until it signals. The one-element arrays
     * are filled by the task: the response, or an error code.
     */
    private HttpResponse requestHost(Url url, HttpRequestHeader request)
    {
        final HttpResponse[] response = new HttpResponse[1];
        final int[] error = new int[1];
        prirono.util.SignalLatch finished = new prirono.util.SignalLatch();

        request.setHost(url.getHost());
        request.setPath(url.getPath());

        ConnectOptions options = handle.getRoute();

        connection.request(
            false,
            new PeerConnector(this, url, request, options, error, response),
            finished);

        finished.await();

        if (response[0] == null)
        {
            // An error code of 0 means the task reported none, so the connection's last error is
            // logged instead.
            if (error[0] == 0)
            {
                Log2.logAtTagged(
                    "{%]wWr" + StatusCodes.describeCode(connection.lastError()),
                    100, "{%]WYj", "{%]uYj");
            }
            else
            {
                Log2.logAtTagged(
                    "{%]OE6" + StatusCodes.describeCode(error[0]),
                    100, "{%]WYj", "{%]Y9b");
            }
        }

        return response[0];
    }

    @Override
    public void onClose()
    {
        // Marks the server finished and wakes execute, which then resyncs before sending more.
        synchronized (lock)
        {
            config.finished = true;
            config.paused = true;

            lock.signal();
        }
    }

    @Override
    protected String getSuaVersion()
    {
        return (String)connection.getContext().getSetting("suav");
    }

    /**
     * Static accessor for the sender's connection.
     */
    static Connection2 getConnection(HttpLogSender sender)
    {
        return sender.connection;
    }
}
