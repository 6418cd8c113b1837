/*
 * Stand-in for the streaming client program PrironoClient, which the app installs from its assets
 * and starts as "./PrironoClient -dalvikport:N". This is NOT the real program and holds no
 * streaming engine: it speaks the messages that the project's own classes speak (the "dalvik"
 * session of prirono.platform.android.dalvik and the client API of prirono.osa) and serves bytes it
 * generates from the stream's path on a loopback HTTP endpoint.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class PrironoClient
{
    /** The stream addresses this stand-in has a source for, e.g. prirono://live/tv/slo1. */
    static final Pattern STREAM = Pattern.compile("prirono://(live/(tv|radio)/\\w+)");
    static final Pattern MEDIA_PATH = Pattern.compile("/live/(tv|radio)/\\w+");
    /** The protocol versions that prirono.osa.ConnectListener offers. */
    static final String[] VERSIONS = {"v2", "v1"};

    static InetAddress loopback;
    static int httpPort;
    static int pidCounter = 0;

    public static void main(String[] args) throws IOException
    {
        int dalvikPort = -1;
        for (String a : args)
            if (a.startsWith("-dalvikport:"))
                dalvikPort = Integer.parseInt(a.substring("-dalvikport:".length()));
        if (dalvikPort < 0)
        {
            System.err.println("usage: PrironoClient -dalvikport:N");
            System.exit(2);
        }
        loopback = InetAddress.getByName("127.0.0.1");

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", new MediaHandler());
        http.start();
        httpPort = http.getAddress().getPort();

        final ServerSocket api = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(new Runnable() { public void run() {
            try
            {
                for (;;)
                    new Thread(new ApiConnection(api.accept())).start();
            }
            catch (IOException e) {log("client API listener stopped: " + e);}
        }});
        acceptor.setDaemon(true);
        acceptor.start();

        // The Java side's listener (PrironoClientImpl) hands the connection to a DalvikClient,
        // whose channel manager opens a DalvikSession for an "open" of type "dalvik".
        Socket dalvik = new Socket(loopback, dalvikPort);
        Element open = new Element("e").set("id", "m1").set("cmd", "open").set("type", "dalvik")
                .set("osaport", "" + api.getLocalPort()).set("sendnwevents", "true");
        // XmlLineReader reads one message per line.
        write(dalvik.getOutputStream(), open.toXml() + "\n");
        log("opened dalvik session, client API on port " + api.getLocalPort() + ", media on port " + httpPort);

        MessageReader in = new MessageReader(dalvik.getInputStream());
        Element m;
        while ((m = in.next()) != null)
        {
            String cmd = m.attr("cmd");
            if ("nwstatus".equals(cmd))
                log("network " + m.attr("state") + " (" + m.attr("detailedstate") + ", " + m.attr("type") + ")");
            else if ("shutdownclient".equals(cmd) || "close".equals(cmd))
            {
                log("told to shut down (" + cmd + ")");
                break;
            }
            else if (!"isopen".equals(cmd))
                log("dalvik session: ignored " + m.toXml());
        }
        dalvik.close();
        log("exiting");
        System.exit(0);
    }

    static void log(String msg)
    {
        System.err.println("PrironoClient stand-in: " + msg);
    }

    static void write(OutputStream out, String s) throws IOException
    {
        synchronized (out)
        {
            out.write(s.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /**
     * One connection of prirono.osa.SocketConnection: prirono-connect is answered with
     * prirono-accept or prirono-deny, then the PullSessions' messages (keyed by id) are answered.
     * Messages sent here are null-terminated, as SocketReader reads them.
     */
    static final class ApiConnection implements Runnable
    {
        private final Socket socket;
        private OutputStream out;
        /** The requested stream address of each open session, by id. */
        private final Map<String, String> streams = new HashMap<String, String>();
        /**
         * The clock of each session's playing stream, by id, in ms of the stand-in's clock: when
         * the stream started, when it last seeked, and the stream time it seeked to.
         */
        private final Map<String, long[]> clocks = new HashMap<String, long[]>();

        ApiConnection(Socket socket) {this.socket = socket;}

        public void run()
        {
            try
            {
                out = socket.getOutputStream();
                MessageReader in = new MessageReader(socket.getInputStream());
                Element hello = in.next();
                if (hello == null)
                    return;
                String refusal = checkConnect(hello);
                if (refusal != null)
                {
                    log("denied client API connection: " + refusal);
                    send(new Element("prirono-deny").add(problem("supportedversions", hello.attr("supportedversions"), refusal)));
                    return;
                }
                send(new Element("prirono-accept"));
                Element m;
                while ((m = in.next()) != null)
                    handle(m);
            }
            catch (IOException e) {log("client API connection: " + e);}
            finally
            {
                try {socket.close();} catch (IOException e) {}
            }
        }

        private String checkConnect(Element hello)
        {
            if (!"prirono-connect".equals(hello.name))
                return "expected prirono-connect";
            String offered = hello.attr("supportedversions");
            if (offered != null)
                for (String v : offered.split(","))
                    for (String mine : VERSIONS)
                        if (mine.equals(v.trim()))
                            return null;
            return "no supported version in " + offered;
        }

        private void handle(Element m) throws IOException
        {
            String id = m.attr("id");
            String cmd = m.attr("cmd");
            if ("open".equals(cmd))
            {
                streams.put(id, m.attr("stream"));
                send(reply(id, "isopen"));
            }
            else if ("seek".equals(cmd))
                play(id, streams.get(id), m);
            else if ("probetime".equals(cmd))
                timeInfo(id, m.attr("tid"));
            else if ("stop".equals(cmd))
            {
                clocks.remove(id);
                send(reply(id, "isstopped").set("pid", m.attr("pid")));
            }
            else if ("close".equals(cmd))
            {
                streams.remove(id);
                clocks.remove(id);
                send(reply(id, "close"));
            }
            else
                log("client API: ignored " + m.toXml());
        }

        /**
         * A stream with a source gets a pid, the URL of its media on loopback and a full buffer;
         * any other stream is stopped with the problem "nostream".
         */
        private void play(String id, String address, Element seek) throws IOException
        {
            Matcher s = STREAM.matcher(address == null ? "" : address);
            if (!s.matches())
            {
                log("no source for stream " + address);
                send(reply(id, "isstopped").add(problem("nostream", address, "No source for stream " + address)));
                return;
            }
            long now = System.currentTimeMillis();
            long[] clock = clocks.get(id);
            if (clock == null)
                clocks.put(id, clock = new long[] {now, 0, 0});
            clock[1] = now;
            clock[2] = seekTarget(seek, now - clock[0]);
            String pid = newPid();
            send(reply(id, "ispreparing").set("pid", pid));
            String url = "http://127.0.0.1:" + httpPort + "/" + s.group(1);
            log("playing " + address + " at " + url);
            send(reply(id, "url").set("playerurl", url));
            send(reply(id, "statusupdate").set("permille", "1000"));
        }

        /**
         * The stream time a seek asks for, at most the newest frame: "ot" is ms behind it, "mt" ms
         * into the stream, "pm" permille of what there is (PullSession.buildSeekNode).
         */
        private static long seekTarget(Element seek, long newest)
        {
            String value = seek.attr("value");
            long v = value == null ? 0 : Long.parseLong(value);
            String scale = seek.attr("scale");
            long t = "ot".equals(scale) ? newest - v : "mt".equals(scale) ? v : newest * v / 1000;
            return Math.max(0, Math.min(newest, t));
        }

        /**
         * Answers probetime for the session's playing stream with its live times in ms: the wall
         * clock, the newest frame and the played position in stream time, and how far back the
         * stream reaches.
         */
        private void timeInfo(String id, String tid) throws IOException
        {
            long[] clock = clocks.get(id);
            if (clock == null)
            {
                log("probetime for session " + id + ", which plays nothing");
                return;
            }
            long now = System.currentTimeMillis();
            long newest = now - clock[0];
            send(reply(id, "timeinfo").set("tid", tid).set("wallclock", "" + now).set("lastframe", "" + newest)
                    .set("current", "" + Math.min(newest, clock[2] + now - clock[1])).set("maxlive", "" + newest));
        }

        private static synchronized String newPid()
        {
            return "p" + (++pidCounter);
        }

        private static Element reply(String id, String cmd)
        {
            return new Element("e").set("id", id).set("cmd", cmd);
        }

        /** The problem element that prirono.osa.ProblemDetails reads. */
        private static Element problem(String problemId, String arg, String debug)
        {
            Element item = new Element("pitem").set("problemid", problemId);
            if (arg != null)
                item.add(new Element("parg").set("arg", arg));
            return new Element("problem").set("debug", debug).add(item);
        }

        private void send(Element e) throws IOException
        {
            write(out, e.toXml() + "\0");
        }
    }

    /**
     * Serves /live/tv/NAME as an MPEG transport stream and /live/radio/NAME as a WAV tone, both
     * generated from the path.
     */
    static final class MediaHandler implements HttpHandler
    {
        public void handle(HttpExchange ex) throws IOException
        {
            String path = ex.getRequestURI().getPath();
            Matcher m = MEDIA_PATH.matcher(path);
            if (!m.matches())
            {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            boolean tv = m.group(1).equals("tv");
            byte[] body = tv ? transportStream(path) : tone(path);
            ex.getResponseHeaders().set("Content-Type", tv ? "video/mp2t" : "audio/wav");
            ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : body.length);
            if (!"HEAD".equals(ex.getRequestMethod()))
                ex.getResponseBody().write(body);
            ex.close();
        }

        /** 500 null packets of 188 bytes whose payload repeats the path. */
        static byte[] transportStream(String path)
        {
            byte[] text = path.getBytes(StandardCharsets.US_ASCII);
            byte[] b = new byte[500 * 188];
            for (int i = 0; i < 500; i++)
            {
                int o = i * 188;
                b[o] = 0x47;
                b[o + 1] = 0x1f;
                b[o + 2] = (byte) 0xff;
                b[o + 3] = (byte) (0x10 | (i & 0x0f));
                for (int j = 4; j < 188; j++)
                    b[o + j] = text[(j - 4) % text.length];
            }
            return b;
        }

        /** Five seconds of 8 kHz 8-bit mono sine, its pitch taken from the path. */
        static byte[] tone(String path)
        {
            int rate = 8000, n = rate * 5;
            double freq = 220 + Math.floorMod(path.hashCode(), 660);
            byte[] b = new byte[44 + n];
            put(b, 0, "RIFF");
            putInt(b, 4, 36 + n);
            put(b, 8, "WAVEfmt ");
            putInt(b, 16, 16);
            b[20] = 1;
            b[22] = 1;
            putInt(b, 24, rate);
            putInt(b, 28, rate);
            b[32] = 1;
            b[34] = 8;
            put(b, 36, "data");
            putInt(b, 40, n);
            for (int i = 0; i < n; i++)
                b[44 + i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * freq * i / rate));
            return b;
        }

        private static void put(byte[] b, int o, String s)
        {
            for (int i = 0; i < s.length(); i++)
                b[o + i] = (byte) s.charAt(i);
        }

        private static void putInt(byte[] b, int o, int v)
        {
            for (int i = 0; i < 4; i++)
                b[o + i] = (byte) (v >> (8 * i));
        }
    }

    /** An XML element with its attributes and child elements. */
    static final class Element
    {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<String, String>();
        final List<Element> children = new ArrayList<Element>();

        Element(String name) {this.name = name;}

        Element set(String key, String value)
        {
            if (value != null)
                attrs.put(key, value);
            return this;
        }

        Element add(Element child)
        {
            children.add(child);
            return this;
        }

        String attr(String key) {return attrs.get(key);}

        String toXml()
        {
            StringBuilder b = new StringBuilder("<").append(name);
            for (Map.Entry<String, String> a : attrs.entrySet())
                b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
            if (children.isEmpty())
                return b.append("/>").toString();
            b.append('>');
            for (Element c : children)
                b.append(c.toXml());
            return b.append("</").append(name).append('>').toString();
        }

        private static String escape(String s)
        {
            StringBuilder b = new StringBuilder();
            for (char c : s.toCharArray())
            {
                if (c == '&') b.append("&amp;");
                else if (c == '<') b.append("&lt;");
                else if (c == '>') b.append("&gt;");
                else if (c == '"') b.append("&quot;");
                else if (c < 32) b.append("&#").append((int) c).append(';');
                else b.append(c);
            }
            return b.toString();
        }
    }

    /**
     * Splits a stream into XML elements. Messages may be ended by a null byte (client API), a line
     * end (dalvik session) or nothing; text between elements and XML declarations are skipped.
     */
    static final class MessageReader
    {
        /** Thrown when the buffered text ends inside an element. */
        static final class Incomplete extends Exception {}

        private static final Incomplete INCOMPLETE = new Incomplete();
        private final Reader in;
        private final StringBuilder buf = new StringBuilder();
        private final char[] chunk = new char[4096];
        private String s;
        private int p;

        MessageReader(InputStream in) {this.in = new InputStreamReader(in, StandardCharsets.UTF_8);}

        /** The next element, or null once the stream has ended. */
        Element next() throws IOException
        {
            for (;;)
            {
                s = buf.toString();
                p = 0;
                try
                {
                    for (;;)
                    {
                        int lt = s.indexOf('<', p);
                        if (lt < 0)
                            throw INCOMPLETE;
                        p = lt;
                        if (!s.startsWith("<?", p))
                            break;
                        p = until("?>") + 2;
                    }
                    Element e = element();
                    buf.delete(0, p);
                    return e;
                }
                catch (Incomplete e) {}
                int n = in.read(chunk);
                if (n < 0)
                    return null;
                buf.append(chunk, 0, n);
            }
        }

        private Element element() throws IOException, Incomplete
        {
            p++;
            Element e = new Element(name());
            for (;;)
            {
                space();
                char c = peek();
                if (c == '/')
                {
                    p++;
                    expect('>');
                    return e;
                }
                if (c == '>')
                {
                    p++;
                    break;
                }
                String key = name();
                space();
                expect('=');
                space();
                char q = peek();
                if (q != '"' && q != '\'')
                    throw new IOException("bad attribute in " + s);
                int end = s.indexOf(q, p + 1);
                if (end < 0)
                    throw INCOMPLETE;
                e.attrs.put(key, unescape(s.substring(p + 1, end)));
                p = end + 1;
            }
            for (;;)
            {
                p = until("<");
                if (s.startsWith("</", p))
                {
                    int gt = until(">");
                    if (!s.substring(p + 2, gt).trim().equals(e.name))
                        throw new IOException("bad end tag in " + s);
                    p = gt + 1;
                    return e;
                }
                e.children.add(element());
            }
        }

        private int until(String what) throws IOException, Incomplete
        {
            int i = s.indexOf(what, p);
            if (i < 0)
                throw INCOMPLETE;
            return i;
        }

        private char peek() throws IOException, Incomplete
        {
            if (p >= s.length())
                throw INCOMPLETE;
            return s.charAt(p);
        }

        private void expect(char c) throws IOException, Incomplete
        {
            if (peek() != c)
                throw new IOException("expected " + c + " in " + s);
            p++;
        }

        private void space() throws IOException, Incomplete
        {
            while (Character.isWhitespace(peek()))
                p++;
        }

        private String name() throws IOException, Incomplete
        {
            int start = p;
            for (char c = peek(); !Character.isWhitespace(c) && c != '/' && c != '>' && c != '='; c = peek())
                p++;
            if (p == start)
                throw new IOException("missing name in " + s);
            return s.substring(start, p);
        }

        private static String unescape(String v)
        {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < v.length(); i++)
            {
                int semi = v.indexOf(';', i);
                if (v.charAt(i) != '&' || semi < 0)
                {
                    b.append(v.charAt(i));
                    continue;
                }
                String ent = v.substring(i + 1, semi);
                if (ent.equals("amp")) b.append('&');
                else if (ent.equals("lt")) b.append('<');
                else if (ent.equals("gt")) b.append('>');
                else if (ent.equals("quot")) b.append('"');
                else if (ent.equals("apos")) b.append('\'');
                else if (ent.startsWith("#x")) b.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
                else if (ent.startsWith("#")) b.appendCodePoint(Integer.parseInt(ent.substring(1)));
                else b.append('&').append(ent).append(';');
                i = semi;
            }
            return b.toString();
        }
    }
}
