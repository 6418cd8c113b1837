package prirono;

/** Passes an event to every registered listener. */
public class ListenerNotifier  implements java.lang.Runnable {
    final ChannelManager owner;
    private final Problem2 event;


    @Override
    public void run() {
        // Every pending value must be an XmlHandler, or the cast throws.
        final Object[] listeners = ChannelManager.getPending(owner).valuesArray();
        for (int j = 0; j < listeners.length; j++) {
            ((XmlHandler)listeners[j]).sendClose(event);
        }
    }

    ListenerNotifier(ChannelManager va, Problem2 d) {
        this.owner = va;
        this.event = d;
    }
}
