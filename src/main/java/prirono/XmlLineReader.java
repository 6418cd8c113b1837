/*
 * Reads newline-terminated XML messages from the owner's socket. Each read callback appends data
 * to the owner's buffer, parses each complete line with XmlContext and delivers it to the owner's
 * sink. End of stream fails the owner with 40103. A parse error, or more than 1 MiB buffered
 * without a newline, fails it with 40029.
 */
package prirono;

import prirono.util.BufferException2;
import prirono.util.ParseException2;
import prirono.util.xml.XmlContext;
import prirono.util.xml.XmlNode;

public class XmlLineReader implements Callback2 {

    final ConnectionHandler3 owner;

    @Override
    public void onReady2() {
        // -1 means end of stream; control falls through to the log and the 40103 failure below.
        if (this.owner.socket.read(ConnectionHandler3.getBuffer(this.owner)) != -1) {
            // Each pass consumes one line, and leftover bytes stay buffered for the next callback.
            while (!ConnectionHandler3.getBuffer(this.owner).isEmpty()) {
                String rawContent;
                try {
                    // readLine would take a partial line whole, so a line must have its end first.
                    if (ConnectionHandler3.getBuffer(this.owner).indexOfByte((byte) '\n', 0) < 0) throw new BufferException2("no complete line");
                    rawContent = ConnectionHandler3.getBuffer(this.owner).readLine();
                } catch (BufferException2 e) {
                    // give up once more than 1 MiB is buffered
                    if (ConnectionHandler3.getBuffer(this.owner).describe() > 1048576) {
                        Log2.log((Object) ("{%]o3h" + ConnectionHandler3.getBuffer(this.owner).describe()), 10, ConnectionHandler3.getLogTag(this.owner));
                        ConnectionHandler3.fail(this.owner, 40029);
                    }
                    return;
                }
                XmlNode config;
                try {
                    // A line that fails to parse ends the session with 40029; lines before it on
                    // this callback have already been delivered.
                    config = XmlContext.parse(rawContent);
                } catch (ParseException2 e) {
                    Log2.log((Object) ("{%]nVO" + rawContent + "{%]YFX" + e), 15, ConnectionHandler3.getLogTag(this.owner));
                    ConnectionHandler3.fail(this.owner, 40029);
                    return;
                }
                if (this.owner.shouldLog(rawContent, config)) {
                    Log2.log((Object) ("{%]fVr\n" + rawContent), 15, ConnectionHandler3.getLogTag(this.owner));
                }
                // Each parsed line is delivered before the next is read, so the sink sees lines in
                // arrival order.
                ConnectionHandler3.getSink(this.owner).deliver(config);
            }
            return;
        }
        Log2.log((Object) "{%]VU/", 15, ConnectionHandler3.getLogTag(this.owner));
        ConnectionHandler3.fail(this.owner, 40103);
    }

    XmlLineReader(ConnectionHandler3 connectionHandler3) {
        this.owner = connectionHandler3;
    }
}
