/*
 * Runnable that logs the target when debugging, then runs a SessionTask3 on the owner's
 * connection, with the connect flag negated, and hands the outcome to HeaderCheckTask.
 */
package prirono;

public class HeaderReceiver2 implements Runnable{

	@Override
	public void run(){
		if(TestHttp.isDebug(owner)){
			TestHttp.logDebugOf(owner, "receiveAuthenticatedHeader [" + TestHttp.getTarget(owner) + "]");
		}
		SessionTask3 tskh=new SessionTask3(TestHttp.getConnection(owner), false, !TestHttp.isConnect(owner),true);
		TestHttp.runOn(owner, tskh,new HeaderCheckTask(this,tskh));
	}

	static TestHttp getOwner(HeaderReceiver2 hb){
	 return hb.owner;
	}

   HeaderReceiver2(TestHttp o){
		owner=o;
	}

   final TestHttp owner;
}
