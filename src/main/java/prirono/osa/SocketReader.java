/*
 * Ready callback for the socket channel. Each call reads up to 100000 bytes into the connection's
 * receive buffer and splits the buffer at zero bytes into XML messages. Each complete message is
 * parsed and passed to the connection, while a partial tail stays in the buffer for a later call.
 * End of stream or an XML parse error records a problem and shuts the connection down.
 */
package prirono.osa;

import prirono.Callback2;
import prirono.util.BufferException2;
import prirono.util.ParseException2;
import prirono.util.xml.XmlContext;
import prirono.util.xml.XmlNode;

public class SocketReader implements Callback2 {
    final SocketConnection owner;
    /**
     * Offset at which to resume the zero-byte search, so bytes of a partial message that were
     * already scanned are not searched again.
     */
    private int pendingOffset;

    @Override
    public void onReady2() {
        int bytesRead = SocketConnection.getChannel(this.owner).read(SocketConnection.getReceiveBuffer(this.owner), 100000);
        if (bytesRead == -1) {
            SocketConnection.getLog(this.owner).log("Socket connection closed.");
            this.owner.setProblem(ProblemFactory.connectionClosedProblem());
            this.owner.shutdown();
        } else {
            // Messages are null-terminated XML strings.
            while (!SocketConnection.getReceiveBuffer(this.owner).isEmpty()) {
                byte delim = 0;
                int index = SocketConnection.getReceiveBuffer(this.owner).indexOfByte(delim, this.pendingOffset);
                if (index == -1) {
                    // Example: 40 buffered bytes of an unfinished message set pendingOffset to 40,
                    // so the next search starts after them.
                    this.pendingOffset = SocketConnection.getReceiveBuffer(this.owner).remainingBytes();
                    SocketConnection.getLog(this.owner).log("Got incomplete message - " + SocketConnection.getReceiveBuffer(this.owner).toText() + " - waiting for next iteration.");
                    return;
                }

                try {
                    // Reset before reading, since the next message starts right after this
                    // terminator.
                    this.pendingOffset = 0;
                    String returnString = SocketConnection.getReceiveBuffer(this.owner).readString(index);
                    // Consumes the terminating zero byte so the next search starts at the
                    // following message.
                    SocketConnection.getReceiveBuffer(this.owner).readByte();
                    SocketConnection.getLog(this.owner).log("Got message: " + returnString);
                    XmlNode node = XmlContext.parse(returnString);
                    SocketConnection.handleXmlFor(this.owner, node);
                } catch (BufferException2 endOfBuffer) {
                    // A buffer read error is only logged; unlike a parse error, it does not shut
                    // down the connection.
                    SocketConnection.getLog(this.owner).log("EOB exception: Error reading null-terminated string");
                } catch (ParseException2 parseError) {
                    SocketConnection.getLog(this.owner).log("ERROR: Xml parse problem: " + parseError);
                    ProblemDetails problem = new ProblemDetails();
                    problem.setDebug("Xml parse problem: " + parseError);
                    // A malformed message shuts down the whole connection, not just one session.
                    this.owner.setProblem(ProblemFactory.refusedProblem(problem));
                    this.owner.shutdown();
                    return;
                }
            }

        }
    }

    SocketReader(SocketConnection owner) {
        this.owner = owner;
        this.pendingOffset = 0;
    }
}
