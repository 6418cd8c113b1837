package prirono;

public class RefreshRunnable implements Runnable {
    final DirectoryClient client;
    @Override
    public void run() {
        switch(DirectoryClient.codeOf(client)) {
            // A fetch has ended: go idle, restore the 600000 interval, and drop the pending retry.
            case 30102:
                DirectoryClient.setCode(client, 30100);
                DirectoryClient.setRefreshInterval(client, 600000);
                client.scheduler.cancel(DirectoryClient.retryTaskOf(client));
                break;
            case 30103:
                // A pass was requested during the fetch, so advance again at once.
                DirectoryClient.setCode(client, 30100);
                client.advanceState();
                break;
            default:
               break;
        }
    }
    RefreshRunnable(DirectoryClient z) {
        client= z;
    }
}
