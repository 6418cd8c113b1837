/*
 * Logs the status description and full text of a failed test exchange for its probe connect task.
 */
package prirono;

public class LogTask2 implements Runnable {
    final ProbeConnectTask owner;
    private final TestHttp error;

    @Override
    public void run() {
        Log2.log((Object)("{%]fq0" + StatusCodes.describeStatus(this.error) + "\n" + this.error), 15, "{%]GwB");
    }

    LogTask2(ProbeConnectTask owner, TestHttp error) {
        this.owner = owner;
        this.error = error;
    }
}
