/*
 * Stand-in for Vitamio's VitamioInstaller (Vitamio is not served by any registry): it checks
 * through the PackageManager that the Vitamio plugin package is installed. It is not Vitamio.
 */
package io.vov.vitamio;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VitamioInstaller {

	private static final String PLUGIN_PACKAGE = "io.vov.vitamio";

	public static class VitamioNotFoundException extends Exception {
	}

	public static class VitamioNotCompatibleException extends Exception {
	}

	/** The plugin package that this player works with. */
	public static String getCompatiblePackage() {
		return PLUGIN_PACKAGE;
	}

	/** Throws unless the plugin package is installed and enabled. */
	public static void checkVitamioInstallation(Context context) throws VitamioNotFoundException, VitamioNotCompatibleException {
		try {
			if (!context.getPackageManager().getApplicationInfo(PLUGIN_PACKAGE, 0).enabled) {
				throw new VitamioNotCompatibleException();
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new VitamioNotFoundException();
		}
	}
}
