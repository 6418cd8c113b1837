package prirono;

public class LogTask3
        implements Runnable {
    final SessionController owner;

    LogTask3(SessionController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Log2.log((Object) ("{%]Cep" + SessionController.getCurrent(this.owner)), 15, "{%]rdY");


        SessionController.scheduleNext(this.owner);
    }
}
