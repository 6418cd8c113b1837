/*
 * Runnable that lowers the owning CountdownSession's state counter by one. It runs the state check
 * with code 40001 when the counter reaches zero, or earlier if the session reports itself ready.
 */
package prirono;

public class CounterDecrementer implements Runnable {
	@Override
	public void run() {
		CountdownSession session = this.owner;
		int remaining = CountdownSession.getState(session) - 1;
		CountdownSession.setState(session, remaining);
		if (remaining == 0) {
			CountdownSession.checkStateOf(this.owner, 40001);
		} else {
			if (ProxyAwareSession.isDebugEnabled()) {
				Log2.log(new StringBuilder().append("{%]BmH").append(CountdownSession.getState(this.owner)).append("{%]eTf").toString(), 15, "{%]K9C");
			}
			if (CountdownSession.isReadyOf(this.owner)) {
				CountdownSession.checkStateOf(this.owner, 40001);
			}
		}
	}
	final CountdownSession owner;
	CounterDecrementer(CountdownSession owner) {
		this.owner = owner;
	}
}
