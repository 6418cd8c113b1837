package prirono;

/**
 * Ends the wait of a directory client whose fetch failed (code 30104): the client advances again,
 * and the wait after a further failure doubles, up to the two hours a server list is kept.
 * RefreshRunnable restores the interval once a fetch succeeds. In any other state it does nothing.
 */
public class RetryBackoffTask implements Runnable {
    final DirectoryClient client;

    @Override
    public void run() {
        if (DirectoryClient.codeOf(client) == 30104) {
            DirectoryClient.setRefreshInterval(client,
                    Math.min(2 * DirectoryClient.refreshIntervalOf(client), 7200000));
            client.advanceState();
        }
    }

    RetryBackoffTask(DirectoryClient client) {
        this.client = client;
    }
}
