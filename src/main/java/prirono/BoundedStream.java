/*
 * Wraps an inner byte channel and caps reads at limit bytes, or passes all bytes through when
 * limit is negative. Setting a ready handler binds the inner channel to defaultSink; each read
 * advances position and, at the limit or the inner end, sets a final status and unbinds.
 */
package prirono;

import prirono.util.OctoBuffer;

public final class BoundedStream extends ListenerRegistry implements ByteChannel{

	/**
	 * For an unbounded stream, finished is cleared so reading can resume after a handler is set.
	 */
	@Override
	public void setReadyHandler(Callback2 on){
		if(!isDone()){
			if((source!=null)&&(source!=on)){
				Log2.log(source+"{%]5R4"+this+
								"{%]osd"+on,5,"{%]kIw");
			}
			source=on;
			if(limit<0){
				finished=false;
			}
			bind(inner,defaultSink);
		}
	}

	@Override
	public boolean isReading(){
		return source!=null;
	}

	@Override
	public void setWriteHandler(Callback2 arg0){
		// Clears the handler when given null or the current handler, or when none is set; any
		// other handler is only logged.
		if((arg0==null)||(source==arg0)||(source==null)){
			source=null;
			if(limit<0){
				finished=true;
			}else{
				if(inner.isReading()){
					unbind(inner,defaultSink);
				}
			}
		}else{
			Log2.log("{%]V5v"+arg0+"{%]Eoe"+source,5,"{%]kIw");
		}
	}


	@Override
	public int read(OctoBuffer tb,int max){
		int rs=0;
		if(isDone()){
			rs=-1;
		}else{
			// Example: limit 100, position 90 and max 100000 read at most 10 bytes; once max is 0
			// the method returns 0 without reading inner.
			if(limit>=0){
				max=(int)Math.min(limit-position,max);
			}
			if(max>0){
				int n=inner.read(tb,max);
				// Inner end before the limit sets 40103 on a bounded stream but counts as normal
				// completion, 40001, on an unbounded one.
				if(n<0){
					if(limit>=0){
						applyStatus(40103);
					}else{
						applyStatus(40001);
						unbind(inner,defaultSink);
					}
				}else{
					position+=n;
					if(position==limit){
						applyStatus(40001);
						unbind(inner,defaultSink);
					}
					rs=n;
				}
			}
		}
		return rs;
	}

	@Override
	public int read(OctoBuffer bb){
		return read(bb,100000);
	}

	/**
	 * Registers inner as a child and queues a ClearTask.
	 */
	public BoundedStream(Connection2 task,ByteChannel inner,long limit){
		super(task);
		this.inner=inner;
		this.limit=limit;
		addChild(inner);
		enqueue(new ClearTask(this));
	}

static void bindSource(BoundedStream bs,ByteChannel sc,Callback2 cls){
	bs.unbind(sc,cls);
}

static ByteChannel getInner(BoundedStream bs){
	return bs.inner;
}

static void setFinished(BoundedStream bs,boolean arg){
	bs.finished=arg;
}


private boolean finished=false;
private long position;
static boolean checkReadable(BoundedStream bs,int i){
	return bs.applyStatus(i);
}

static Callback2 getSource(BoundedStream bs){
	return bs.source;
}

static boolean isFinished(BoundedStream bs){
	return bs.finished;
}

static void setSource(BoundedStream bs,Callback2 cc){
	bs.source=cc;
}

private long limit;
private final Callback2 defaultSink=new ReceiveHandler(this);
private ByteChannel inner;
private Callback2 source=null;
}
