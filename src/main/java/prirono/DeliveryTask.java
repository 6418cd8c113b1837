/*
 * When run, logs the report under tag if tag is not null, then applies the report's status code to
 * the handler.
 */
package prirono;

public class DeliveryTask implements Runnable {
    public void run() {
        if (tag != null)
            Log2.log("{%]k/H" + host + "{%]ZbC" + payload + "{%]35G"
                    + StatusCodes.describeStatus(payload), 15, tag);
        host.applyStatus(payload.getCode());

    }

    public String toString() {
        return "{%]29Z" + payload + "{%]G2S" + host;
    }

    DeliveryTask(BaseHandler host, String tag,
            StatusReport payload) {
        this.host = host;
        this.tag = tag;
        this.payload = payload;
    }

    final BaseHandler host;
    private final String tag;
    private final StatusReport payload;
}
