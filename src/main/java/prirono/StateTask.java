package prirono;

public class StateTask
        implements Runnable {
    final ChannelTask owner;

    @Override
    public void run() {
        int code = ChannelTask.getResult(this.owner).getCode();
        if (code != 40001) {
            ChannelTask.checkStatus(this.owner, code);
        } else {
            if (ChannelTask.getResult(this.owner).hasReader()) {
                ChannelTask.setResponse(this.owner, ChannelTask.getResult(this.owner).getResult());
            }
            ChannelTask.checkStatus(this.owner, 40001);
        }
    }

    StateTask(ChannelTask d) {
        this.owner = d;
    }
}
