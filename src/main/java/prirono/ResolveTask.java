/*
 * Builds a request from the zero element of the owning session's buffer and sends it with the
 * writer's sent callback.
 */
package prirono;

public class ResolveTask implements Runnable {

	final HttpWriter owner;
	
	@Override
	public void run() {
		HttpRequestHeader request = HttpWriter.buildRequestFor(owner, ClientSession.bufferOf(HttpWriter.ownerOf(owner)).getZero());
		HttpWriter.sendRequestFor(owner, request, HttpWriter.sentCallbackOf(owner));
	}

	ResolveTask(HttpWriter owner) {
		this.owner = owner;
	}

}
