// Stand-in for the maker's JNative (another library of the maker, not to be had):
// only the members that this project calls.
package com.solvato.jnative;

import java.io.File;

public class JNative {
	/** The user's application-data folder: APPDATA on Windows, else the home folder. */
	public static File getAppDataDirectory() {
		String appData = System.getenv("APPDATA");
		if (System.getProperty("os.name", "").startsWith("Windows") && appData != null)
			return new File(appData);
		return new File(System.getProperty("user.home"));
	}
}
