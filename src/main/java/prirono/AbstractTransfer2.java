/*
 * Abstract transfer base that passes its connection and route to the superclass. Its static
 * factory always builds an HttpRequestSession from the given context, route, options and headers.
 */
package prirono;

public abstract class AbstractTransfer2 extends AbstractTransfer {
	protected AbstractTransfer2(Connection2 connar, HttpRoute request2) {
		super(connar, request2);
	}

	public static AbstractTransfer2 create(ConnectionContext c, HttpRoute keyGen, ConnectOptions iVSepOptions, HttpRequestHeader dynamicKeys) {
		return new HttpRequestSession(c, keyGen, iVSepOptions, dynamicKeys);
	}
}
