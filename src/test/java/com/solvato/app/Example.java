/*
 * Demo program: it installs FilePreferencesFactory for the app, prints the app's folders and
 * settings file, and counts its runs in the node "example". It then exports the settings without
 * lastUser and starts logging into the log folder. The run count is flushed before the export, so
 * a second run reads the incremented value.
 */
package com.solvato.app;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.logging.Logger;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.Preferences;

/**
 * Plays the app's part: run it twice with "mvn -q test-compile exec:exec" and the second run
 * shows the setting stored by the first.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		AppMetaData appMetaData = new AppMetaData("ExampleApp", "1.4.2", 1, "https://example.org");
		// The factory is created and named as the JVM's preferences factory before anything asks
		// for a preferences root, since the property is read only on that first request.
		FilePreferencesFactory.create(appMetaData);
		System.setProperty("java.util.prefs.PreferencesFactory", FilePreferencesFactory.class.getName());

		AppPreferences settings = new AppPreferences(appMetaData) {
			public Preferences getAppPreferences() {
				return Preferences.userRoot().node("example");
			}
			protected int getKeyCount() {
				return 2;
			}
			protected void createDefaultPreferences() {
			}
			protected boolean isLocaleSupported(URL i18nFileUrl) {
				return true;
			}
			public void preferenceChange(PreferenceChangeEvent evt) {
				System.out.println("changed: " + evt.getKey() + " = " + evt.getNewValue());
			}
		};
		System.out.println(settings.getAppNameAndVersion() + ", " + settings.getAppWebsite());
		System.out.println("data folder:    " + settings.getAppDataDirectory());
		System.out.println("log folder:     " + settings.getLogfilesDirectory());
		System.out.println("licence folder: " + settings.getLicenceKeyDirectory());
		System.out.println("settings file:  " + FilePreferencesFactory.getPreferencesFileName(appMetaData)
				+ (FilePreferencesFactory.isBlankPreferences() ? " (new)" : ""));

		Preferences prefs = settings.getUserPrefs();
		int runs = prefs.getInt("runs", 0);
		System.out.println("runs stored by earlier runs: " + runs);
		prefs.putInt("runs", runs + 1);
		prefs.put("lastUser", System.getProperty("user.name"));
		// flush writes the properties of the whole tree, shared by all its nodes, to the settings
		// file at once.
		prefs.flush();

		File export = new File(settings.getAppDataDirectory(), "export.xml");
		settings.exportPreferences(export, new IgnoredPreferencesKey("lastUser", String.class, false));
		System.out.println("exported without lastUser to " + export);

		// Logging is set up last, into the same log folder printed above.
		AppLogger.getInstance().initLogging(settings.getLogfilesDirectory());
		Logger.getLogger(Example.class.getName()).info("run " + (runs + 1));
		System.out.println("log files: " + Arrays.toString(AppLogger.getInstance().getLogfiles()));
	}
}
