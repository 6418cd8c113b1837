/*
 * Receives a resolved address for a probe task. If the task has stopped, the address is only
 * logged; otherwise the task connects to it, so the object must be a HostPort2, as it is cast
 * without a check.
 */
package prirono;

public class ResultHandler implements ObjectSink {
	final ProbeConnectTask owner;

	ResultHandler(final ProbeConnectTask owner) {
		this.owner = owner;
	}

	@Override
	public void accept(final Object hosts) {
		if (this.owner.isStopped()) {
			if (ProbeConnectTask.isSupportedNow()) {
				Log2.logAt((Object) ("{%]1ir" + hosts), 15, "{%]GwB");
			}
		} else {
			if (ProbeConnectTask.isSupportedNow()) {
				Log2.logAt((Object) ("{%]3db" + this.owner.address + "{%]/7m" + hosts), 15, "{%]GwB");
			}

			ProbeConnectTask.connectTo(this.owner, (HostPort2) hosts);
		}
	}
}
