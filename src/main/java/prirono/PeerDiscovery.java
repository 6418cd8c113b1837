/*
 * Timed task that finds proxy peers and probes them in batches. onReady reads ip attributes from
 * the settings' XML root, sorts them and starts the first batch. If no peer list exists, it
 * resolves a host name through an AddressResolver and leaves the rest to ReplyTask. connectBatch
 * starts a ProbeConnectTask for up to three unseen peers per call, and runBatch lets other classes
 * start the next batch.
 */
package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectSet;
import prirono.util.ArrayUtils;
import prirono.util.ParseException2;
import prirono.util.PropertyDump;
import prirono.util.xml.XmlElement2;

public final class PeerDiscovery extends AbstractTimedTask{

	@Override
	protected void onReady(){
		// Reschedules itself 35000 ahead each time it becomes ready.
		scheduleAfter(35000);
		XmlElement2 root=InitialHttpReply.getXmlRoot(scheduler.getSettings());
		if(root!=null){
			CircularBuffer addrs=new CircularBuffer();
			Cursor crs=root.getChildNodes().iterator();
			while(crs.hasNext()){
				try{
					XmlElement2 e=(XmlElement2)crs.next();
					// A child whose ip fails to parse is logged and skipped while the rest are
					// kept.
					addrs.add(new IpAddress(e.getAttribute("ip")));
				}catch(ParseException2 e){
					Log2.logException(e,""+e,138);
				}
			}
			if(addrs.isEmpty()){
				Log2.log("{%]nav",15,"{%]RIr");
			}else{
				peers=new IpAddress[addrs.size()];
				addrs.copyTo(peers);
				ArrayUtils.sortNatural(peers);
				Log2.log("{%]RA3"+PropertyDump.formatList(peers),15,"{%]RIr");
				connectBatch();
			}
		}else{
			Log2.log("{%]miA",15,"{%]RIr");
		}
		// peers stays null when the XML is missing or has no valid address, unless set earlier;
		// only then does the fallback run, with a 30000 timeout.
		if(peers==null){
			String prz=scheduler.getSettings().resolveHost(
			"proxyexam",false,false);
			AddressResolver res=new AddressResolver(scheduler,prz);
			attach(res);
			res.enqueue(new ReplyTask(this,res,prz));
			res.start();
			res.scheduleAfter(30000);

		}
		if(isTracing()){
			enqueue(new StatusLogTask3(this));
		}
	}

	static void setPeer(PeerDiscovery tc,IpAddress ipa){
		tc.peer=ipa;
	}

	static boolean isDebug(){
		return isTracing();
	}

	static void setPeers(PeerDiscovery tc,IpAddress[] ipPeers){
		tc.peers=ipPeers;
	}

	static IpAddress getPeer(PeerDiscovery tc){
		return tc.peer;
	}



	public PeerDiscovery(Connection2 connection,Session2 sm){
		super(connection);
		if(isTracing()){
			Log2.log("{%]KbX",15,"{%]RIr");
		}
		this.settings=sm;
	}

	static boolean canConnect(PeerDiscovery tc,int i){
		return tc.applyStatus(i);
	}

	static void runBatch(PeerDiscovery tc){
		tc.connectBatch();
	}

	private void connectBatch(){
		int from=nextIndex;
		// Example: with 7 peers, calls cover indices 0-2, 3-5 and 6, and a fourth call finds from
		// equal to to.
		nextIndex=Math.min(from+3,peers.length);
		int to=nextIndex;
		// No peers left ends discovery with status 40121.
		if(from==to){
			Log2.log("{%]3Qg",15,"{%]RIr");
			applyStatus(40121);
		}else{
			// Debug output is switched on from the second batch onward.
			if(from!=0){
			 ProxyAwareSession.enableDebug();
			}
			Log2.log("{%]Z/H"+(to-from)+
							"{%]cq8",15,"{%]RIr");
			for(int ar=from;ar<to;ar++){
				IpAddress a=peers[ar];
				// knownPeers stops a peer from being probed twice, even if listed twice;
				// connectCount counts only probes started.
				if(knownPeers.contains(a)){
					if(isTracing()){
						Log2.log("{%]gQO"+a+"{%]PTK",15,"{%]RIr");
					}
				}else{
					Log2.log("{%]lHX"+a+
									"{%]/Da",15,"{%]RIr");
					connectCount++;
					ProbeConnectTask tskc=new ProbeConnectTask(scheduler,
					settings,a);
					knownPeers.add(a);
					attach(tskc);
					tskc.enqueue(new ReconnectTask7(this,tskc,a));
					tskc.start();
				}
			}
		}
	}

	private static boolean isTracing(){
		return ProxyAwareSession.isDebugEnabled();
	}

	/**
	 * A peer must be set through setPeer before it is read here.
	 */
	IpAddress requirePeer(){
		Assert.check(peer!=null);
		return peer;
	}

	static IpAddress[] getPeers(PeerDiscovery tc){
		return tc.peers;
	}

	static void setSession(PeerDiscovery tc,ProxyConfig2 sc){
		tc.session=sc; 
	}

	private int nextIndex;
	private IpAddress peer;
	private IpAddress[] peers;
	int connectCount;
	private ProxyConfig2 session;
	private final ObjectSet knownPeers=new ObjectSet();
	private final Session2 settings;

}
