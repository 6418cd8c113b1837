package prirono;

public class ResultHandler2
        implements Runnable {
    final TransferSession owner;
    private final StreamSession2 stream;
    private final Session3 response;

    @Override
    public void run() {
        int code = this.stream.getCode();
        if (code == 40001) {
            TransferSession.setResult(this.owner, this.response);
            TransferSession.handleError(this.owner, this.response);
        } else {
            Log2.log((Object) ("{%]lm0" + TransferSession.getSource(this.owner) + "{%]bys" + this.stream.getMessage()), 15, "{%]ZSx");
            this.owner.fail(code);
            if (TransferSession.getResult(this.owner) != null) {
                TransferSession.getResult(this.owner).shutdown();
            }
        }
    }

    ResultHandler2(TransferSession i, StreamSession2 stream, Session3 response) {
        this.owner = i;
        this.stream = stream;
        this.response = response;
    }
}
