/*
 * Runnable that copies a combined handler's problem and code into its owner handler and logs when
 * either changed.
 */
package prirono;

public class StateWatcher implements Runnable{

	StateWatcher(BaseTaskHandler handle2,CombinedHandler sub){
		owner=handle2;
		this.source=sub;
	}

	@Override
	public void run(){
		// The old code and problem are read first so the log shows before and after values.
		int pc=owner.getCode();
		Problem2 pb=owner.getProblem();
		owner.queue3.update(source.getProblem());
		BaseTaskHandler.applyCode(owner, source.getCode());
		if((pc!=owner.getCode())||(pb!=owner.getProblem())){
			Log2.log(owner+"{%]DYs"+StatusCodes.describeCode(pc)+
							"{%]dzd"+StatusCodes.describeCode(owner.getCode())+"{%]P50"+pb+
							"{%]dzd"+owner.getProblem()+
							"{%]egz"+source,15);
		}
	}


	final BaseTaskHandler owner;
	private final CombinedHandler source;
}
