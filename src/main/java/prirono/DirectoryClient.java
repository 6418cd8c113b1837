package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.ObjectSet;
import prirono.util.PropertyDump;

/**
 * Directory lookup driven by code: 10003 new, 30101 resolving servers, 30102 fetching, 30103
 * fetching with another pass requested, 30100 and 30104 idle.
 */
public final class DirectoryClient extends StatusBase implements StreamConnection {
    final ConfigBase config;
    long lastTime= 0;
    ServerAddressSet state;
    final HashArrayMap cache= new HashArrayMap(200);
    final ObjectSet pending= new ObjectSet();
    private DirectoryUpdater fetcher= null;
    private int refreshInterval= 600000;
    private final String directoryList;
    final Connection2 scheduler;
    private final Runnable refreshTask= new RefreshRunnable(this);
    private final Runnable retryTask= new RetryBackoffTask(this);
    private final Runnable timeoutTask= new ClosingTask(this);

    public static DirectoryClient create(Connection2 connection, String list) {
        // A null or empty list uses the same EMPTY key as createDefault.
        InternedName protocol= list != null && !list.equals("")
            ? new InternedName(list)
            : InternedName.EMPTY;
        return (DirectoryClient)
            connection.getContext().openChannel(protocol);
    }

    @Override
    public String getMessage() {
        String message;

        switch (code) {
            case 30100: 
                message= "{%]yPM";
                break;
            case 30101:
                message= "{%]Rug";
                break;
            case 30102: 
                message= "{%]BV4";
                break;
            case 30103:
                message= "{%]MMh";
                break;
            case 30104:
                message= "{%]OL9";
                break;
            default:
                message= StatusCodes.describeCode(code);
        }

        return message;
    }

    PipelineStage lookupNode(String descriptor) {
        PipelineStage node;

        // INLINE descriptors build a new node each time. All others are cached by descriptor.
        if (descriptor.startsWith("INLINE.")) {
            node= new InlineSource(descriptor);
        } else {
            Object obj= cache.lookup(descriptor);
            if (obj != null) {
                node= (PipelineStage)obj;
            } else {
                node= new DirectoryEntry(this, descriptor);
                cache.put(descriptor, node);
            }
        }

        return node;
    }

    void advanceState() {
        switch (code) {
            // The first advance also registers retryTask to be dropped when the executor stops,
            // queues timeoutTask, then resolves the servers.
            case 10003: 
                scheduler.register(
                        scheduler.wrap(retryTask));
                scheduler.post(timeoutTask);
                code= 30101;
                fetchDirservers();
                break;
            case 30100: 
            case 30104:
                // lastTime 0, set by useDefaultServers, makes the next idle advance resolve the
                // servers again once current time is past 0.
                if (lastTime < scheduler.currentTime()) {
                    code= 30101;
                    fetchDirservers();
                } else {
                    startFetch();
                }
                break;
            case 40004: 
            case 30101: 
            case 30103:
                break;
            case 30102:
                // Marks that another pass is needed. RefreshRunnable starts it when the current
                // fetch ends.
                code= 30103;
                break;
            default:
                // Any code not listed is treated as an error.
                throw new RuntimeException("{%]XAd" + code + "{%]Q+r");
        }
    }

    DirectoryClient(ConfigBase config, String directoryServers) {
        this.code= 10003;
        this.config= config;
        if (directoryServers != null) {
            this.directoryList= directoryServers;
        } else {
            // The setting may also be absent. fetchDirservers then falls back to resolving
            // "dirserver".
            this.directoryList= (String)config.getSetting("defaultDirservers");
        }
        scheduler= config.getExecutor();
    }

    void setUpToDate(boolean scheduleNow) {
        fetcher= null;
        // true schedules the end-of-fetch step in 50. false goes idle and retries after
        // refreshInterval.
        if (scheduleNow) {
            scheduler.postDelayed(50, refreshTask);
        } else {
            code= 30104;
            scheduler.postDelayed(refreshInterval, retryTask);
        }
    }

    void tick() {
        // In 30104 the client waits for retryTask instead.
        if (code != 30104) {
            advanceState();
        }
    }

    private void fetchDirservers() {
        String config= this.directoryList != null 
            ? this.directoryList 
            : this.config.resolveHost("dirserver", false, false);

        // "-" skips resolution and attaches one TimedNode to every pending entry.
        if (config.equals("-")) {
            useDefaultServers();
        } else {
            AddressResolver task= new AddressResolver(scheduler, 
                PropertyDump.split(config, ',', false));
            task.start();
            task.enqueue(new RelayListUpdater(this, task));
        }
    }

    static Runnable retryTaskOf(DirectoryClient z) {
        return z.retryTask;
    }

    private void useDefaultServers() {
        // Iterates over a copy of pending.
        DirectoryEntry[] pending= new DirectoryEntry[this.pending.size()];
        this.pending.copyTo(pending);
        TimedNode wrapper= new TimedNode(null, 86400000L, 86400000L);
        for (DirectoryEntry entry : pending) {
            entry.attachHandler(wrapper);
        }
        this.lastTime= 0;
        this.code= 30100;
    }

    static void setCode(DirectoryClient z, int code) {
        z.code= code;
    }

    private void startFetch() {
        code= 30102;
        fetcher= new DirectoryUpdater(this, this.pending.toArray());
    }

    public static DirectoryClient createDefault(Connection2 j) {
        return (DirectoryClient)
            j.getContext().openChannel(InternedName.EMPTY);
    }

    public static DirectoryClient createFor(Connection2 y, String type) {
        String list= (String)y.getContext().getSetting(
                "defaultDirservers." + type);
        // A type-specific setting wins; without it the shared default instance is used.
        return list == null ? createDefault(y) : create(y, list);
    }

    static void setRefreshInterval(DirectoryClient z, int j) {
        z.refreshInterval= j;
    }

    static int codeOf(DirectoryClient z) {
        return z.code;
    }

    @Override
    public void shutdown() {
        scheduler.submit(timeoutTask);
    }

    static DirectoryUpdater fetcherOf(DirectoryClient z) {
        return z.fetcher;
    }

    static int refreshIntervalOf(DirectoryClient z) {
        return z.refreshInterval;
    }

    /**
     * The server lookup has ended: the fetch starts with the servers now known, unless the client
     * left the resolving state meanwhile (shut down).
     */
    static void relayListUpdated(DirectoryClient z) {
        if (z.code == 30101) {
            z.startFetch();
        }
    }

    static void startFetchOf(DirectoryClient z) {
        z.startFetch();
    }
}
