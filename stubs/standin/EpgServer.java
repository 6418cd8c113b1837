/*
 * Stand-in for the programme guide server that EPG.java names (it can't be had here): a small
 * HTTP server on loopback, reached through the standard proxy settings http.proxyHost and
 * http.proxyPort, so EPG.java keeps its URL. For the asked day (izbran_dan) and channel id
 * (izbran_program) it builds that channel's schedule from 03:00 to 03:00 the next day, in the
 * XML shape that EPG parses. It is not the real server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public final class EpgServer {

	private static final int[] LENGTHS_MIN = {20, 30, 45, 60, 90};

	private final HttpServer server;

	private EpgServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/modload.php", this::answer);
		server.start();
	}

	/** Starts the server (port 0: any free port) and points http.proxyHost/http.proxyPort at it. */
	public static EpgServer start(int port) throws IOException {
		EpgServer s = new EpgServer(port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String p : (raw == null ? "" : raw).split("&")) {
			int eq = p.indexOf('=');
			if (eq > 0) q.put(p.substring(0, eq), p.substring(eq + 1));
		}
		byte[] body;
		int status = 200;
		try {
			body = schedule(LocalDate.parse(q.get("izbran_dan")), Integer.parseInt(q.get("izbran_program"))).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			status = 400;
			body = ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The day's shows of channel id: lengths vary with the id, the day and the show's number. */
	static String schedule(LocalDate day, int id) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<vsebina>\n");
		xml.append("<program>Program ").append(id).append("</program>\n");
		int minute = 3 * 60;
		int end = minute + 24 * 60;
		for (int k = 1; minute < end; k++) {
			int len = Math.min(LENGTHS_MIN[(id + k + day.getDayOfYear()) % LENGTHS_MIN.length], end - minute);
			xml.append("<spored><ura>").append(String.format("%02d:%02d", minute / 60 % 24, minute % 60)).append("</ura>")
				.append("<dolzina_sec>").append(len * 60).append("</dolzina_sec>")
				.append("<naslov>Oddaja ").append(k).append(" (").append(id).append(")</naslov>")
				.append("<napovednik>Napovednik oddaje ").append(k).append(", ").append(day).append("</napovednik>")
				.append("<opis>Oddaja traja ").append(len).append(" minut.</opis></spored>\n");
			minute += len;
		}
		return xml.append("</vsebina>\n").toString();
	}

	public static void main(String[] args) throws IOException {
		EpgServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("EPG stand-in on 127.0.0.1:" + s.port());
	}
}
