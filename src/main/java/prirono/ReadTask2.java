/*
 * Parses the buffered bytes as one XML document; on success hands it to HelloSender and sets state
 * 40001.
 */
package prirono;

import prirono.util.ParseException2;
import prirono.util.xml.XmlContext;

public class ReadTask2 implements Runnable {
	final ReceiveDataTask task;

	@Override
	public void run() {
		if (HelloSender.isDebug())
			HelloSender.debug(ReceiveDataTask.getOwner(this.task), "Now read " + this.holder.source.getBufferSpace().size() + " bytes"); 
		try {
			HelloSender.handleDocument(ReceiveDataTask.getOwner(this.task), XmlContext.parse(this.holder.source.getBufferSpace().toText()));
			HelloSender.setState(ReceiveDataTask.getOwner(this.task), 40001);
		} catch (ParseException2 e) {
			if (HelloSender.isDebug())
				HelloSender.debug(ReceiveDataTask.getOwner(this.task), "Exception caught - we assume that this is because we have more reading to do."); 
			// A parse failure is taken as an incomplete document: the same buffer is wrapped in a
			// new FlowController and reading resumes with the same callback.
			this.holder.source = new FlowController(HelloSender.connectionOf(ReceiveDataTask.getOwner(this.task)), this.holder.source.getBufferSpace(), 1, 9999);
			HelloSender.read(ReceiveDataTask.getOwner(this.task), this.holder.source, this.holder.callback);
		}
	}

	private final TaskHolder holder;

	ReadTask2(ReceiveDataTask task, TaskHolder holder) {
		this.task = task;
		this.holder = holder;
	}
}
