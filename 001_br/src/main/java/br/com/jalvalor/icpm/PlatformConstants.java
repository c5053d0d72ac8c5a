/*
 * Computes platform values once, in a static initializer, from the running application's context:
 * two paths under external storage, whether the build is a release, and the package version name.
 * It reads IcpmApplicationAndroid.getInstance(), so the class must first be used only after the
 * Application's onCreate has stored that instance.
 */
package br.com.jalvalor.icpm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import br.com.jalvalor.icpm.android.IcpmApplicationAndroid;

import esec.lang.EsecRuntimeException;

public final class PlatformConstants {

	public static final String PROPERTIES_FILE;

	public static final String ALIAS_FILE;

	public static final boolean RELEASE_BUILD;

	public static final String BUILD_VERSION;

	static {
		try {
			Context applicationContext = IcpmApplicationAndroid.getInstance().getApplicationContext();
			PROPERTIES_FILE = Environment.getExternalStorageDirectory() + "/certillion.properties";
			ALIAS_FILE = Environment.getExternalStorageDirectory() + "/.certillion";
			// A build counts as a release exactly when the FLAG_DEBUGGABLE bit is clear in the
			// application flags.
			RELEASE_BUILD = (applicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;

			BUILD_VERSION = applicationContext.getPackageManager().getPackageInfo(
					applicationContext.getPackageName(), 0).versionName;

		} catch (Exception e) {

			throw new EsecRuntimeException("Could not load platform constants", e);

		}

	}

}
