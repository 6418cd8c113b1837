/*
 * Task executor that, per command, opens a ChannelTask to the configured URL's host and port and
 * queues a ResultCopyTask holding the id and response arrays and the command.
 */
package prirono;

public class PeerConnector implements TaskExecutor{

	PeerConnector(HttpLogSender s,Url id,HttpRequestHeader hr,
								ConnectOptions ui,int[] so,HttpResponse[] co){
		owner=s;
		config=id;
		factory=hr;
		proxy=ui;
		ids=so;
		handlers=co;
	}

	@Override
	public void execute(Runnable cc){
		ChannelTask chs=new ChannelTask(HttpLogSender.
		getConnection(owner).getTransport(),config.getHostAndPort(),factory,true,true);
		// The task is stopped and given a 20000 timeout before optional connect options are set
		// and it starts.
		chs.stop();
		chs.scheduleAfter(20000);
		if(proxy!=null){
			chs.setRequest(proxy);
		}
		chs.start();
		chs.enqueue(new ResultCopyTask(this,ids,chs,handlers,cc));
	}

	final HttpLogSender owner;
	private final HttpResponse[] handlers;
	private final int[] ids;
	private final ConnectOptions proxy;
	private final HttpRequestHeader factory;
	private final Url config;


}
