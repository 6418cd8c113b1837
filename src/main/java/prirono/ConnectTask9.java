/*
 * Runs once the transfer has a result: it hands that result to the sender as file info, sends
 * control code 6 with argument 0 on the sender's channel, stores the channel back as an SslChannel
 * and starts the handshake.
 */
package prirono;

public class ConnectTask9 implements Runnable
{
    final HelloSender sender;
    private final TransferSession transfer;

    @Override
    public void run()
    {
        HelloSender.setFileInfo(sender, transfer.getResultNow());

        HelloSender.getChannel(sender).control(
            6, Integer.valueOf(0));
        // The cast throws ClassCastException unless the current channel is an SslChannel, so the
        // handshake below only starts on one.
        HelloSender.setChannel(
            sender, (SslChannel)HelloSender.getChannel(sender));
        HelloSender.startHandshake(sender);
    }

    ConnectTask9(HelloSender sender, TransferSession transfer)
    {
        this.sender = sender;
        this.transfer = transfer;
    }
}
