package prirono;

public class CloseTask7
        implements Runnable {
    final ConnectionHandler2 owner;

    @Override
    public void run() {
        ConnectionHandler2.setSession(this.owner, null);
        if (this.owner.channel.getCode() == 10000) {
            this.owner.config.receiveBytes.put(this.owner.channel.getKey(), this.owner);
        }
        ConnectionHandler2.checkIdleOf(this.owner);
    }

    CloseTask7(ConnectionHandler2 u) {
        this.owner = u;
    }
}
