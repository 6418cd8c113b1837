/*
 * Completion step for an outgoing TCP connect, run as a task queued on the TransferSession. On
 * success it installs the resulting channel on the owning SocketConnection, attaches the socket
 * reader, subscribes to the channel and sends the prirono-connect greeting. On failure it records
 * a connection-closed problem with the socket status and shuts the owner down.
 */
package prirono.osa;

import prirono.TaskQueue2;
import prirono.TransferSession;
import prirono.util.xml.XmlNode;

public class ConnectListener implements Runnable {
    final SocketConnection owner;
    private final TransferSession socket;

    @Override
    public void run() {
        if (this.socket.isConnected()) {
            SocketConnection.getLog(this.owner).log("We are connected (SocketConnection).");
            XmlNode node = new XmlNode("prirono-connect");
            // Both protocol versions are offered; the server's prirono-accept or prirono-deny
            // reply is handled in SocketConnection.handleXml.
            node.setAttribute("supportedversions", "v2,v1");
            SocketConnection.getLog(this.owner).log("Getting the channel to write to (SocketConnection).");
            // The channel must be set before sendXml, which writes through it.
            SocketConnection.setChannel(this.owner, this.socket.getResultNow());
            SocketConnection.getChannel(this.owner).setReadyHandler(SocketConnection.getReader(this.owner));
            SocketConnection.getLog(this.owner).log("Sending initial xml on:" + SocketConnection.getChannel(this.owner));
            SocketConnection.trySubscribe(this.owner, (TaskQueue2) SocketConnection.getChannel(this.owner));
            this.owner.sendXml(node);
        } else {
            ProblemDetails problem = ProblemFactory.connectionClosedProblem();
            problem.setDebug("Socket connection shut down with status: " + this.socket.getStatus());
            this.owner.setProblem(problem);
            this.owner.shutdown();
        }

    }

    ConnectListener(SocketConnection owner, TransferSession socket) {
        this.owner = owner;
        this.socket = socket;
    }
}
