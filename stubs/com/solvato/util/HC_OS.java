// Stand-in for the maker's HC_OS (another library of the maker, not to be had):
// only the members that this project calls.
package com.solvato.util;

public class HC_OS {
	/** True only on Android's VM (Dalvik or ART). */
	public static boolean isAndroid() {
		return System.getProperty("java.vm.name", "").contains("Dalvik")
				|| System.getProperty("java.vendor", "").contains("Android");
	}
}
