/*
 * Task handler that passes each incoming XmlNode to the subclass's parseNode while the task is not
 * done. A ParseException2 from parsing ends the task with the status that ProtocolErrors derives
 * from it. send forwards nodes to the consumer given to setConsumer, again only while not done.
 */
package prirono;

import prirono.util.ParseException2;
import prirono.util.xml.XmlNode;

public abstract class XmlElementHandler extends
		BaseTaskHandler implements NodeListener {
	public XmlElementHandler(Connection2 connection) {
		super(connection);
	}

	protected abstract void parseNode(XmlNode node)
			throws ParseException2;

	@Override
	public final void accept(XmlNode xe) {
		if (!isDone()) {
			try {
				parseNode(xe);
			} catch (ParseException2 e) {
				reportError(e);
			}
		}
	}

	@Override
	public final void setConsumer(XmlConsumer sink) {
		this.sink = sink;
	}

	protected final void reportError(ParseException2 e) {
		finish(ProtocolErrors.fromException(e));
	}

	public final void send(XmlNode xe) {
		if (!isDone())
			this.sink.accept(xe);
	}

	private XmlConsumer sink;

}
