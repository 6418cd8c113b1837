/*
 * The Unix helpers that ThreadCpuMonitor calls: only gettid, read from /proc in Java, since the
 * native library behind this class is not part of this project.
 */
package prirono.p.unix.cjava;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class UnixMiscApi {

	private UnixMiscApi() {
	}

	/**
	 * The kernel's id of the calling thread: /proc/thread-self links to "<pid>/task/<tid>".
	 *
	 * @throws UnsupportedOperationException where /proc has no thread-self link
	 */
	public static int gettid() {
		try {
			Path link = Files.readSymbolicLink(Paths.get("/proc/thread-self"));
			return Integer.parseInt(link.getFileName().toString());
		} catch (IOException e) {
			throw new UnsupportedOperationException("no /proc/thread-self: " + e.getMessage());
		}
	}
}
