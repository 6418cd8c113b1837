/*
 * Background task that reloads the IP-to-country tables when a configured file has changed or no
 * table is loaded yet. Even if loading throws, it records the load time, marks the shared load
 * state done, signals waiters, updates availability, clears the loading flag and runs onLoaded.
 */
package prirono;

import java.io.File;

public class IpCountryLoader implements BackgroundTask {
	@Override
	public void run() {
		try{
			long startTime = System.currentTimeMillis();
			loadFiles();
			Log2.log("{%]vuo" + (System.currentTimeMillis() - startTime) + "{%]aMQ",20,"{%]AxX");
		}finally{
		IpCountryDatabase.setLastLoadTime(System.currentTimeMillis());
		Object lock = IpCountryDatabase.getLoadState();
		// Done, signal and availability change together under the load-state lock, so code holding
		// that lock sees them as one step.
		synchronized (lock) {
			IpCountryDatabase.getLoadState().setDone(true);
			IpCountryDatabase.getLoadState().signal();
			IpCountryDatabase.setAvailable((IpCountryDatabase.getTable() != null) && (IpCountryDatabase.getTable().size() > 0));
		}
		IpCountryDatabase.getLoadingFlag().set(false);
		IpCountryDatabase.onLoaded.run();
		}
	}
	private void loadFiles() {
		boolean changed;
		File countryFile;
		File secondaryFile = null;
		if(IpCountryDatabase.getCountryPath() == null){
			Log2.log("{%]lHX{%]mBG{%]odK",10,"{%]AxX");
			countryFile = null;
			changed = false;
		}
		else{
		// An empty path returns here without loading or asserting. A null path still reaches load,
		// with null files and the resource names.
		if (IpCountryDatabase.getCountryPath().length() == 0) return;
		countryFile = new File(IpCountryDatabase.getCountryPath());
		// The special file is looked for beside the country file, or as a relative name when the
		// path has no parent.
		secondaryFile = new File(countryFile.getParent() == null ? "IPSpecial.csv" : new StringBuilder().append(countryFile.getParent()).append(File.separator).append("IPSpecial.csv").toString());
		changed = ((countryFile.exists()) && (countryFile.lastModified() != IpCountryDatabase.getCountryFileTime()));
		changed |= (secondaryFile.exists()) && (secondaryFile.lastModified() != IpCountryDatabase.getSpecialFileTime());
		}
		if ((changed) || (IpCountryDatabase.getTable() == null))
			IpCountryDatabase.load(countryFile, "prirono/resources/IPCountry.csv", secondaryFile, "prirono/resources/IPSpecial.csv");
		if (IpCountryDatabase.getTable() == null)
			Assert.checkWithMessage(false, "{%]wn1");
	}
	IpCountryLoader() {
	}
}
