/*
 * Creates transfer sessions and response nodes, and opens a frame toward a target that reports
 * back through a TransferSession.
 */
package prirono;

import prirono.util.ByteSource;

public interface ConnectionFactory6 {

	TransferSession createConnection(ConnectionContext ud, HostPort ha,
			ByteSource bb);

	StreamNode createResponse(ConnectionContext ud, TcpAddress2 rn);

	void openFrame(HostPort2 host, boolean useEmergency, TcpAddress2 target,
			TransferSession callback);

}
