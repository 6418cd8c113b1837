/*
 * Runs when a TestHttp connection attempt finishes, and stores the resulting session on the test.
 * For a direct test it adds the connection's local IP to the parent transport's localAddresses. A
 * loopback IP is replaced by the resolved target host when that resolution is non-null. It then
 * calls get(6, 0) on the session, offers the session to the test as an SslChannel, and runs the
 * callback.
 */
package prirono;

public class TestCompletion
    implements Runnable
{
    final TestHttp test;
    private final TransferSession transfer;
    private final HostPort2 address;
    private final Runnable onDone;

    @Override
    public void run()
    {
        TestHttp.setConnection(this.test, this.transfer.getResultNow());
        if (TestHttp.isDirect(this.test)) {
            final HostPort2 localAddress= TestHttp.getConnection(this.test).responseRoute().root();
            if (TestHttp.isDebug(this.test)) {
                Log2.log((Object) ("{%]xXU"+this.transfer.getRequest()+"{%]ydH"+localAddress), 20, "{%]h34");
            }
            final IpAddress originalIp= localAddress.getAddress();
            IpAddress localIp;
            // The assignment inside the condition means resolveHost runs only for loopback
            // addresses. A null resolution takes the else branch, which keeps the original IP.
            if (originalIp.isLoopback() &&
                (localIp= prirono.platform.LogBootstrap.getPlatform().resolveHost(this.address.getAddress())) != null)
            {
                Log2.log((Object) ("{%]pjj"+originalIp+"{%]3dF"+localIp), 15, "{%]h34");
            }
            else {
                localIp= originalIp;
            }
            TestHttp.getParentState(this.test).getTransport().localAddresses.add(localIp);
        }
        TestHttp.getConnection(this.test).get(6, Integer.valueOf(0));
        TestHttp.tryStart(this.test, (SslChannel)TestHttp.getConnection(this.test));
        this.onDone.run();
    }

    TestCompletion(TestHttp faker, TransferSession connection, HostPort2 address, Runnable callback)
    {
        this.test= faker;
        this.transfer= connection;
        this.address= address;
        this.onDone= callback;
    }
}
