/*
 * Holds the process-wide PlatformApi, a DefaultPlatform created when the class loads, and writes
 * startup log lines through Log2. initLogs logs three lines with the tag "pinit": the platform's
 * name, version and max value with the Java version and extra info; a formatted constant time
 * value; and a fixed marker string.
 */
package prirono.platform;

import prirono.Log2;
import prirono.codec.Platforms;
import prirono.util.ByteUtils;

/**
 * Class that holds the global instance of the 
 * PlatformApi object used to pick up things like 
 * system clock.
 */
public final class LogBootstrap {
	
	/**
	 * Never reassigned in this class, so getPlatform always returns this DefaultPlatform.
	 */
	private static PlatformApi defaultPlatform = new DefaultPlatform();
	
	public static void initLogs(){
		PlatformApi iTapi = LogBootstrap.getPlatform();
		
		String pString = 
			"{%]FY/" + iTapi.getPlatformName() + 
			"{%]IYM" + iTapi.getVersion() +
			"{%]4k6" + iTapi.getMaxValue() +
			"{%]Niz" + Platforms.getJavaVersion() +
			"{%]lQo" + Platforms.getExtraInfo();
		
		Log2.logAt((Object) pString, 15, "pinit");
		
		// Formats a constant, not the current time.
		String dateString = ByteUtils.formatTime(1316691931176L);
		
		String timeInfo = 
			"{%]cfs{%]1GE {%]HER{%]eG6" + dateString + 
			"{%]GGu{%]FXY";
		
		Log2.logAt((Object) timeInfo, 15, "pinit");
		
		Log2.logAt((Object) LogBootstrap.logKeyString(), 15, "pinit");
	}

	public static boolean isDefaultPlatform(){
		// DefaultPlatform answers isSecure with false, so this returns false for the held
		// instance.
		return defaultPlatform.isSecure();
	}

	public static PlatformApi getPlatform() {
		return defaultPlatform;
	}
	
	public static String logKeyString(){
		String str = "@#$ Log obfuscation key ";
		str += "android-sdk-1109222.strings";
		return str + " $#@";
	}
}
