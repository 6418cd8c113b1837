/*
 * Runnable that, while its probe session is alive, logs and passes 40001 to
 * ProxyProbeSession.checkStateOf.
 */
package prirono;

public class ConnectionCloser implements Runnable{

	ConnectionCloser(ProxyProbeSession owner){
		this.connection=owner;
	}

	@Override
	public void run(){
		if(connection.isAlive()){
			Log2.log("{%]lzH",15,"{%]K9C");
			ProxyProbeSession.checkStateOf(connection, 40001);
		}
	}

	final ProxyProbeSession connection;
}
