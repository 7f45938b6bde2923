/*
 * Base for an application's settings: it holds the application's Preferences node, which a
 * subclass supplies, and derives the data, log and licence directories from AppMetaData. The
 * constructor fetches the node through getAppPreferences and registers this object as its change
 * listener, so the subclass's change handling receives changes to that node. Export temporarily
 * removes keys the caller wants left out, writes the node as XML and then restores them; import
 * reads such XML back through the Preferences API. Directory getters create missing folders as a
 * side effect, except the one for the older location.
 */
package com.solvato.app;

import com.bley.nativeX.Native_HC;
import com.solvato.jnative.JNative;
import com.solvato.util.HC_OS;
import com.solvato.util.UMLocale;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AppPreferences implements PreferenceChangeListener {
	public static final String PREFERENCES_CHANGED = "preferences_changed";
	protected static final String DIRECTORY_NAME_LOGFILES = "logfiles";
	protected static final String DIRECTORY_NAME_LICENCE = "";
	protected Preferences userPrefs;

	protected Logger logger;
	/**
	 * Applies to all instances: when true, the major version is appended to the data folder name,
	 * so each major version keeps its own data.
	 */
	public static boolean useMajorVersionForAppDirectory = true;
	private AppMetaData appMetaData;

	protected AppPreferences(AppMetaData appMetaData) {
		this.appMetaData = appMetaData;
		this.logger = Logger.getLogger(this.getClass().getName());
		// getAppPreferences runs here, inside the base constructor and before a subclass's own
		// field initializers, so an override must not rely on them.
		createUserPrefs();
	}

	protected void createUserPrefs() {
		this.userPrefs = getAppPreferences();
		if (this.userPrefs != null) {
			this.userPrefs.addPreferenceChangeListener(this);
		}
	}

	/**
	 * Gibt die Preferences der Anwendung zurueck. Ein
	 * null-Wert bedeutet, dass die Preferences nicht verfuegbar sind.
	 */
	public abstract Preferences getAppPreferences();

	protected abstract int getKeyCount();

	public Preferences getUserPrefs() {
		return this.userPrefs;
	}

	/**
	 * Does nothing when no preferences node is available.
	 */
	public void addPreferencesChangeListener(final PreferenceChangeListener listener) {
		if (userPrefs != null) {
			userPrefs.addPreferenceChangeListener(listener);
		}
	}

	protected abstract void createDefaultPreferences();

	public File getAppDataDirectory() {
		// Resolves to <data directory>/data; that folder itself is not created here.
		return new File(getAppUserDirectory().concat(File.separator).concat("data"));
	}

	/**
	 * Gibt das Unterverzeichnis des Logfile-Dir zurück
	 */
	public String getAppLogfilesDirectory() {
		// The logfiles folder is created if missing; the returned string is its absolute path even
		// when mkdirs fails.
		String absolutePath = getApplicationDataDirectory().getAbsolutePath();
		String s = absolutePath + File.separator + DIRECTORY_NAME_LOGFILES;

		File file = new File(s);
		if (!file.exists()) {
			file.mkdirs();
		}
		return s;
	}

	public String getAppNameAndVersion() {
		return getAppName() + " " + getAppVersion();
	}

	public String getAppVersion() {
		return appMetaData.getAppVersion();
	}

	public String getAppName() {
		return appMetaData.getAppName();
	}

	public int getAppMajorVersion() {
		return appMetaData.getAppMajorVersion();
	}

	/**
	 * Gibt das Datenverzeichnis der Anwendung zurueck.
	 */
	public File getApplicationDataDirectory() {
		return GetApplicationDataDirectory(this.appMetaData);
	}

	public static File GetApplicationDataDirectory(AppMetaData appMetaData) {
		File file = null;
		File appDataDirectory = JNative.getAppDataDirectory();
		// On Android the platform app data directory is used as it is and is not created.
		if (HC_OS.isAndroid()) {
			return appDataDirectory;
		}

		// Example: name Foo with major version 3 gives <app data>/Foo3, or <app data>/Foo when the
		// flag is off.
		if (useMajorVersionForAppDirectory) {
			file = new File(appDataDirectory.getAbsolutePath().concat(File.separator)
					.concat(appMetaData.getAppName() + appMetaData.getAppMajorVersion()));
		} else {
			file = new File(appDataDirectory.getAbsolutePath().concat(File.separator)
					.concat(appMetaData.getAppName()));
		}

		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Gibt das fruehere Datenverzeichnis im Preferences-Verzeichnis zurueck.
	 */
	public File getOldApplicationDataDirectory() {
		File file = null;
		// Same naming rule as GetApplicationDataDirectory, but under the native preferences
		// directory; the folder is not created, so it may not exist.
		File preferencesDirectory = Native_HC.getPreferencesDirectory();
		if (useMajorVersionForAppDirectory) {
			file = new File(preferencesDirectory.getAbsolutePath().concat(File.separator)
					.concat(getAppName() + getAppMajorVersion()));
		} else {
			file = new File(preferencesDirectory.getAbsolutePath().concat(File.separator)
					.concat(getAppName()));
		}
		return file;
	}

	public String getAppUserDirectory() {
		return getApplicationDataDirectory().getAbsolutePath();
	}

	public String getAppWebsite() {
		return appMetaData.getAppWebsite();
	}

	/**
	 * Durchsucht das Verzeichnis res/locales nach gueltigen Sprachpaketen und gibt
	 * Sie als UMLocale's abstrahiert zurueck.
	 */
	public Vector<UMLocale> getAvailableLocales() {
		Vector<UMLocale> out = new Vector<UMLocale>(10);

		// The relative path is resolved against the process's working directory, not the
		// classpath.
		File path = new File("res/locales");
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith("xml");
			}
		};

		if (path.exists()) {
			File[] files = path.listFiles(filter);
			// Example: i18n_de.xml gives locale de, and i18n.xml gives an empty locale string,
			// which is mapped to English below; a name that doesn't match is skipped.
			Pattern p = Pattern.compile("(i18n)(_?)(.*)(.xml)");
			for (File file : files) {
				Matcher m = p.matcher(file.getName());
				if (m.matches()) {
					String localeStr = m.group(3);
					UMLocale umLocale;
					if (localeStr.length() <= 0)
						umLocale = new UMLocale(Locale.ENGLISH);
					else
						umLocale = new UMLocale(new Locale(localeStr));
					try {
						// Only files the subclass accepts as a known format are listed.
						if (isLocaleSupported(file.toURL()))
							out.add(umLocale);
					} catch (MalformedURLException ex) {
						logger.log(Level.WARNING, "Error while reading i18n-file", ex);
					}
				}
			}
		}
		return out;
	}

	/**
	 * Ueberprueft ob die Sprachdatei in einem bekannten Format geschrieben ist.
	 */
	protected abstract boolean isLocaleSupported(URL i18nFileUrl);

	/** gibt das richtige Verzeichnis fuer den Lizenzschluessel */
	public String getLicenceKeyDirectory() {
		String s = getApplicationDataDirectory().getAbsolutePath();
		File file = new File(s);
		if (!file.exists()) {
			file.mkdirs();
		}
		return s;
	}

	/** importiert die preferences */
	public void importPreferences(File exportFile) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(exportFile);
			// The static import writes into whichever tree the XML names, not necessarily
			// userPrefs; failures are only logged, so the caller gets no signal.
			Preferences.importPreferences(in);
		} catch (FileNotFoundException ex) {
			logger.log(Level.WARNING, "", ex);
		} catch (InvalidPreferencesFormatException e) {
			logger.log(Level.WARNING, "", e);
		} catch (IOException e) {
			logger.log(Level.WARNING, "", e);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					logger.log(Level.WARNING, "", e);
				}
		}
	}

	public boolean exportPreferences(File exportFile) {
		return exportPreferences(exportFile, new IgnoredPreferencesKey[0]);
	}

	/**
	 * exportiert die preferences bis auf die Schlüssel, die in der Parameterliste
	 * uebergeben werden
	 */
	public boolean exportPreferences(File exportFile, IgnoredPreferencesKey... ignoreKeys) {
		if (userPrefs == null)
			// wenn die preferences noch nicht gesetzt worden sind, dann kann
			// man davon ausgehen, dass es eh noch nichts zu exportieren gibt
			return true;

		boolean ok = false;
		FileOutputStream fileOut = null;
		HashMap<IgnoredPreferencesKey, Object> ignoreValues = new HashMap<IgnoredPreferencesKey, Object>();

		if (ignoreKeys != null) {
			for (IgnoredPreferencesKey ip : ignoreKeys) {
				// Werte merken und entfernen, damit sie nicht exportiert werden
				if (ip.array && ip.type.equals(Byte.class)) {
					// A byte array is recorded even when the key is absent; its null value is then
					// skipped on restore.
					ignoreValues.put(ip, userPrefs.getByteArray(ip.key, null));
				} else if (userPrefs.get(ip.key, null) != null) {
					// An absent key is not recorded, so it stays absent after the restore.
					if (ip.type.equals(Integer.class)) {
						// The key exists here, so a default only appears when the stored text
						// doesn't parse as the type: it is then recorded, and later written back,
						// as -1 or false.
						ignoreValues.put(ip, userPrefs.getInt(ip.key, -1));
					} else if (ip.type.equals(Double.class)) {
						ignoreValues.put(ip, userPrefs.getDouble(ip.key, -1));
					} else if (ip.type.equals(Boolean.class)) {
						ignoreValues.put(ip, userPrefs.getBoolean(ip.key, false));
					} else if (ip.type.equals(Float.class)) {
						ignoreValues.put(ip, userPrefs.getFloat(ip.key, -1));
					} else if (ip.type.equals(Long.class)) {
						ignoreValues.put(ip, userPrefs.getLong(ip.key, -1));
					} else if (ip.type.equals(String.class)) {
						ignoreValues.put(ip, userPrefs.get(ip.key, null));
					}
				}
				// Every listed key is removed, including one whose type has no branch above; such
				// a key is not recorded, so it is not restored.
				userPrefs.remove(ip.key);
			}
		}

		try {
			fileOut = new FileOutputStream(exportFile);
			userPrefs.flush();
			// exportNode writes only this node's keys, not its children.
			userPrefs.exportNode(fileOut);
			ok = true;
		} catch (FileNotFoundException ex) {
			logger.log(Level.WARNING, "", ex);
		} catch (IOException ex) {
			logger.log(Level.INFO, "", ex);
		} catch (BackingStoreException ex) {
			logger.log(Level.WARNING, "", ex);
		} finally {
			if (fileOut != null)
				try {
					fileOut.close();
				} catch (IOException ex) {
					logger.log(Level.WARNING, "", ex);
				}
		}
		// Restoring runs whether or not the export succeeded, so the keys come back even when
		// false is returned.
		if (ignoreKeys != null) {
			for (IgnoredPreferencesKey ip : ignoreValues.keySet()) {
				Object o = ignoreValues.get(ip);
				if (o == null)
					continue;
				if (ip.array && ip.type.equals(Byte.class)) {
					userPrefs.putByteArray(ip.key, (byte[]) o);
				} else if (ip.type.equals(Integer.class)) {
					userPrefs.putInt(ip.key, (Integer) o);
				} else if (ip.type.equals(Double.class)) {
					userPrefs.putDouble(ip.key, (Double) o);
				} else if (ip.type.equals(Boolean.class)) {
					userPrefs.putBoolean(ip.key, (Boolean) o);
				} else if (ip.type.equals(Float.class)) {
					userPrefs.putFloat(ip.key, (Float) o);
				} else if (ip.type.equals(Long.class)) {
					userPrefs.putLong(ip.key, (Long) o);
				} else if (ip.type.equals(String.class)) {
					userPrefs.put(ip.key, (String) o);
				} else {
					logger.info("Couldn't put preferences value of key: " + ip + " => value: " + o);
				}
			}
		}
		// The export's flush stored the node without the ignored keys, so they are stored again.
		if (!ignoreValues.isEmpty()) {
			try {
				userPrefs.flush();
			} catch (BackingStoreException ex) {
				logger.log(Level.WARNING, "", ex);
			}
		}
		return ok;
	}

	/**
	 * erzeugt ein PreferenceChangedEvent und uebergibt es sich selbst
	 */
	public void preferencesChanged() {
		// The event goes straight to this object's preferenceChange; listeners added through
		// addPreferencesChangeListener are not notified.
		preferenceChange(new PreferenceChangeEvent(userPrefs, PREFERENCES_CHANGED, "true"));
	}

	/**
	 * Called when the preferences changed.
	 */
	@Override
	public abstract void preferenceChange(PreferenceChangeEvent evt);

	public String getLogfilesDirectory() {
		// Same path as getAppLogfilesDirectory, and it also creates the folder when missing.
		String absolutePath = getApplicationDataDirectory().getAbsolutePath();
		String s = absolutePath + File.separator + DIRECTORY_NAME_LOGFILES;

		File file = new File(s);
		if (!file.exists()) {
			file.mkdirs();
		}
		return s;

	}

	/**
	 * Answers whether the node holds any key, and removes the node when it holds none; after that
	 * removal the node object can't be used again. A null node or a failed key lookup gives false
	 * without removing anything.
	 */
	protected boolean isPreferencesExists(Preferences prefs) {
		if (prefs == null) {
			return false;
		}
		boolean keys = false;
		try {
			keys = prefs.keys().length > 0;
		} catch (BackingStoreException e) {
			logger.log(Level.WARNING, "", e);
			return false;
		}
		if (!keys) {
			try {
				prefs.removeNode();
			} catch (BackingStoreException e) {
				logger.log(Level.WARNING, "", e);
			}
		}
		return keys;
	}
}
