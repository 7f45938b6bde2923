// Stand-in for the maker's Native_HC (another library of the maker, not to be had):
// only the members that this project calls.
package com.bley.nativeX;

import java.io.File;

public class Native_HC {
	/** The user's preferences folder: ~/Library/Preferences on macOS, else the home folder. */
	public static File getPreferencesDirectory() {
		String home = System.getProperty("user.home");
		if (System.getProperty("os.name", "").startsWith("Mac"))
			return new File(home, "Library/Preferences");
		return new File(home);
	}
}
