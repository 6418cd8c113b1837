/*
 * Completion callback for one test HTTP request in a ProbeConnectTask. On status 40001 it records
 * a ProxyConfig2 built from the current time and the request's node, and moves the task to 40001.
 * Any other status counts down attempts, and the last failure moves the task to 40003.
 */
package prirono;

public class ResponseTask5 implements Runnable {

    final ProbeConnectTask owner;
    private final TestHttp request;

    @Override
    public void run() {
        if (this.request.getStatus() == 40001) {
            ProbeConnectTask.setConnection(this.owner, new ProxyConfig2(null, ProbeConnectTask.getContext(this.owner).currentTime(), this.request.getNode(), false, true));
            ProbeConnectTask.tryState(this.owner, 40001);
        } else {
            if (this.request.getStatus() == 40001) {
                Log2.log((Object) "{%]mLL", 10, "{%]GwB");
            }
            ProbeConnectTask probeConnectTask = this.owner;
            // With 2 attempts left, a failure leaves 1; the next failure reaches 0 and applies
            // 40003.
            int remaining = ProbeConnectTask.getAttempts(probeConnectTask) - 1;
            ProbeConnectTask.setAttempts(probeConnectTask, remaining);
            if (remaining == 0) {
                ProbeConnectTask.tryState(this.owner, 40003);
            }
        }
    }

    ResponseTask5(ProbeConnectTask probeConnectTask, TestHttp dataBuilder) {
        this.owner = probeConnectTask;
        this.request = dataBuilder;
    }
}
