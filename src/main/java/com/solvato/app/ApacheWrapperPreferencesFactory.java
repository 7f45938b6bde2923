/*
 * Supplies the Preferences tree backed by ApacheWrapperPreferences. setAppPreferencesDir must be
 * called first; the first userRoot call then builds one root node over that directory, and later
 * calls reuse it. systemRoot returns the same root, so user and system preferences are one tree.
 */
package com.solvato.app;

import java.io.File;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

public class ApacheWrapperPreferencesFactory implements PreferencesFactory{
	private ApacheWrapperPreferences rootPreferences;
	private static File appPreferencesDir;
	public static File getAppPreferencesDir() {
		return appPreferencesDir;
	}
	public static void setAppPreferencesDir(File appPreferencesDir) {
		ApacheWrapperPreferencesFactory.appPreferencesDir = appPreferencesDir;
	}
	@Override
	public Preferences systemRoot() {
		return userRoot();
	}
	@Override
	public Preferences userRoot() {
		// With no directory set, the process ends with exit code 99.
		if(this.rootPreferences == null){
			if(appPreferencesDir == null){
				System.out.println("appPreferenesDir is null!");
				System.exit(99);
			}
			this.rootPreferences = new ApacheWrapperPreferences(null, "", appPreferencesDir.getAbsoluteFile());
		}
		return this.rootPreferences;
	}
}
