/*
 * Callback interface for a connection's lifecycle: start, each packet event, stop and close.
 */
package prirono;

public interface ConnectionListener2
{
    public void onStart();

    public void onEvent(Packet kind);

    public void onStop();

    public void onClose();
}
