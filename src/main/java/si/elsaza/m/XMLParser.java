package si.elsaza.m;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Fetches the guide's XML and reads values out of it.
 */
public class XMLParser {

	private static final String TAG = "XMLParser";

	// Returns the body of the answer to a GET of url, or null when it can't be had.
	public String getXmlFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				return body.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Log.e(TAG, "getXmlFromUrl: " + e.getMessage());
			return null;
		}
	}

	// Parses xml; null when it is no well-formed document.
	public Document getDomElement(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e(TAG, "getDomElement: " + e.getMessage());
			return null;
		}
	}

	// The text of the first child element of item named str, "" when there is none.
	public String getValue(Element item, String str) {
		return getElementValue(item.getElementsByTagName(str).item(0));
	}

	// The text and CDATA directly inside elem, "" for a missing node.
	public final String getElementValue(Node elem) {
		StringBuilder value = new StringBuilder();
		if (elem != null) {
			for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
					value.append(child.getNodeValue());
				}
			}
		}
		return value.toString();
	}
}
