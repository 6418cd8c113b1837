/*
 * The client API's logging entry: only the member that FileLogger calls, initLogs, which starts a
 * new log file with the description of this build and system.
 */
package prirono.api;

import prirono.Log2;
import prirono.LogFormatter;
import prirono.build.BuildStamp;

public final class ClientApi {

	private ClientApi() {
	}

	/** Logs the build stamp and the system description, so each log file begins with them. */
	public static void initLogs() {
		Log2.log(new BuildStamp() + "\n" + LogFormatter.describeSystem(), 15, "ClientApi");
	}
}
