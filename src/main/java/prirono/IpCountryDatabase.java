package prirono;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The table of IP ranges and their country codes, read from IPCountry.csv and IPSpecial.csv.
 * IpCountryLoader fills it on a background thread and then marks the load state done.
 */
final class IpCountryDatabase {

	/**
	 * One range of addresses, from its key in the table up to end, both included.
	 */
	static final class Range {
		final long end;
		final String country;

		Range(long end, String country) {
			this.end = end;
			this.country = country;
		}
	}

	/**
	 * Locked and signalled by the loader when a load finishes.
	 */
	static final class LoadState extends MonitorLock {
		private boolean done;

		synchronized void setDone(boolean done) {
			this.done = done;
		}
	}

	private static final LoadState loadState = new LoadState();
	private static final AtomicBoolean loading = new AtomicBoolean();
	private static volatile TreeMap<Long, Range> table;
	private static volatile boolean available;
	private static volatile long lastLoadTime;
	private static String countryPath;
	private static long countryFileTime;
	private static long specialFileTime;

	/**
	 * Run by the loader after every load, whether it succeeded or not.
	 */
	static Runnable onLoaded = new Runnable() {
		@Override
		public void run() {
		}
	};

	private IpCountryDatabase() {
	}

	static LoadState getLoadState() {
		return loadState;
	}

	static AtomicBoolean getLoadingFlag() {
		return loading;
	}

	static TreeMap<Long, Range> getTable() {
		return table;
	}

	static void setAvailable(boolean value) {
		available = value;
	}

	static void setLastLoadTime(long time) {
		lastLoadTime = time;
	}

	static String getCountryPath() {
		return countryPath;
	}

	static long getCountryFileTime() {
		return countryFileTime;
	}

	static long getSpecialFileTime() {
		return specialFileTime;
	}

	/**
	 * Builds a new table from the country list and then the special list, each read from its file
	 * when that exists and from the bundled resource otherwise. Special ranges replace country
	 * ranges with the same start. The table is swapped in only when something was read.
	 */
	static void load(File countryFile, String countryResource, File specialFile, String specialResource) {
		TreeMap<Long, Range> next = new TreeMap<Long, Range>();
		long countryTime = read(next, countryFile, countryResource);
		long specialTime = read(next, specialFile, specialResource);
		if (next.size() > 0) {
			table = next;
			countryFileTime = countryTime;
			specialFileTime = specialTime;
		}
	}

	/**
	 * Returns the file's modification time, or 0 when the resource was read instead.
	 */
	private static long read(TreeMap<Long, Range> into, File file, String resource) {
		long time = 0;
		InputStream in = null;
		try {
			if (file != null && file.exists()) {
				time = file.lastModified();
				in = new FileInputStream(file);
			} else {
				in = IpCountryDatabase.class.getClassLoader().getResourceAsStream(resource);
			}
			if (in == null) {
				Log2.log("IP country list not found: " + resource, 10, "IpCountryDatabase");
				return time;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				addLine(into, line);
			}
		} catch (IOException e) {
			Log2.log(e, "IP country list unreadable: " + (file != null && file.exists() ? file.toString() : resource), 12, "IpCountryDatabase");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to read
				}
			}
		}
		return time;
	}

	/**
	 * A line holds the first address, the last address and the country code, separated by commas
	 * and possibly quoted. Addresses are numbers or dotted quads; other lines are skipped.
	 */
	private static void addLine(TreeMap<Long, Range> into, String line) {
		String[] fields = line.split(",");
		if (fields.length < 3) {
			return;
		}
		long start = toNumber(unquote(fields[0]));
		long end = toNumber(unquote(fields[1]));
		if (start < 0 || end < start) {
			return;
		}
		into.put(start, new Range(end, unquote(fields[2])));
	}

	private static String unquote(String field) {
		field = field.trim();
		if (field.length() >= 2 && field.charAt(0) == '"' && field.charAt(field.length() - 1) == '"') {
			field = field.substring(1, field.length() - 1);
		}
		return field;
	}

	/**
	 * Returns -1 when the text is no address.
	 */
	private static long toNumber(String text) {
		try {
			if (text.indexOf('.') < 0) {
				return Long.parseLong(text);
			}
			String[] parts = text.split("\\.");
			if (parts.length != 4) {
				return -1;
			}
			long value = 0;
			for (String part : parts) {
				int b = Integer.parseInt(part);
				if (b < 0 || b > 255) {
					return -1;
				}
				value = (value << 8) | b;
			}
			return value;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
