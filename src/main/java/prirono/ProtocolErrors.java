package prirono;

import prirono.util.ParseException2;

/**
 * The problems of the XML session protocol.
 */
public final class ProtocolErrors {
	private ProtocolErrors() {
	}

	/**
	 * The peer broke the protocol; the text says how.
	 */
	public static Problem2 protocolError(String debug) {
		return new Problem2(0).addMessage("protocolerror").setDebug(debug);
	}

	public static Problem2 fromException(ParseException2 e) {
		return new Problem2(0).addMessage("protocolerror").setCause(e);
	}

	/**
	 * A session type that no handler takes.
	 */
	public static Problem2 unknownType(String type) {
		return new Problem2(0).addMessageWithDetail("unknowntype", type);
	}

	/**
	 * This side ended the session.
	 */
	public static Problem2 localError(String debug) {
		return new Problem2(0).addMessage("localerror").setDebug(debug);
	}
}
