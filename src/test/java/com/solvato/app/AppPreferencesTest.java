/*
 * Tests AppPreferences, the java.util.prefs variant, with FilePreferencesFactory installed once
 * for the class as the JVM's preferences factory. Preferences.userRoot() is then a FilePreferences
 * tree stored in Demo3/data/settings.properties under a temporary home shared by all tests.
 * Settings plays the app's subclass: its settings live in node "demo", it refuses i18n files whose
 * path ends in refusedLocaleFile, and it queues every change event.
 */
package com.solvato.app;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.bley.nativeX.Native_HC;

public class AppPreferencesTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static final AppMetaData APP = new AppMetaData("Demo", "3.0.1", 3, "https://example.org");

	/** The app's part: its settings in the node "demo" of the installed FilePreferencesFactory. */
	static class Settings extends AppPreferences {
		/**
		 * java.util.prefs delivers change events on its own event thread, so a blocking queue lets
		 * the test wait for them with poll and a timeout.
		 */
		final BlockingQueue<PreferenceChangeEvent> events = new LinkedBlockingQueue<PreferenceChangeEvent>();
		String refusedLocaleFile = "(none)";

		Settings() {
			super(APP);
		}
		public Preferences getAppPreferences() {
			return Preferences.userRoot().node("demo");
		}
		protected int getKeyCount() {
			return 0;
		}
		protected void createDefaultPreferences() {
		}
		protected boolean isLocaleSupported(URL i18nFileUrl) {
			return !i18nFileUrl.getPath().endsWith(refusedLocaleFile);
		}
		public void preferenceChange(PreferenceChangeEvent evt) {
			events.add(evt);
		}
	}

	@BeforeClass
	public static void installFactory() {
		// The factory property only takes effect if it is set before the JVM first asks for a
		// preferences root, so it is set here before any test runs.
		System.setProperty("user.home", tmp.getRoot().getPath());
		FilePreferencesFactory.create(APP);
		System.setProperty("java.util.prefs.PreferencesFactory", FilePreferencesFactory.class.getName());
	}

	@Test
	public void foldersFollowTheMajorVersionFlag() {
		Settings settings = new Settings();
		File home = tmp.getRoot();
		assertEquals(new File(home, "Demo3"), settings.getApplicationDataDirectory());
		assertEquals(new File(home, "Demo3/data"), settings.getAppDataDirectory());
		assertEquals(new File(home, "Demo3/logfiles").getPath(), settings.getAppLogfilesDirectory());
		assertEquals(settings.getAppLogfilesDirectory(), settings.getLogfilesDirectory());
		assertEquals(new File(home, "Demo3").getPath(), settings.getLicenceKeyDirectory());
		// The old data folder sits under Native_HC's preferences folder, which is
		// Library/Preferences on macOS and the home folder elsewhere.
		assertEquals(new File(Native_HC.getPreferencesDirectory(), "Demo3"), settings.getOldApplicationDataDirectory());
		assertEquals("Demo 3.0.1", settings.getAppNameAndVersion());
		assertEquals("https://example.org", settings.getAppWebsite());
		AppPreferences.useMajorVersionForAppDirectory = false;
		try {
			// With the flag off, the log folder drops the major version and is expected to be
			// created when asked for.
			assertEquals(new File(home, "Demo/logfiles").getPath(), settings.getLogfilesDirectory());
			assertTrue(new File(home, "Demo/logfiles").isDirectory());
		} finally {
			AppPreferences.useMajorVersionForAppDirectory = true;
		}
	}

	@Test
	public void availableLocalesAreTheAcceptedI18nFiles() {
		Settings settings = new Settings();
		assertEquals(Set.of(Locale.ENGLISH, Locale.GERMAN), locales(settings));
		settings.refusedLocaleFile = "i18n_de.xml";
		assertEquals(Set.of(Locale.ENGLISH), locales(settings));
	}

	private static Set<Locale> locales(AppPreferences settings) {
		return settings.getAvailableLocales().stream().map(l -> l.getLocale()).collect(Collectors.toSet());
	}

	@Test
	public void exportLeavesTheSettingsAsTheyWereAndImportBringsThemBack() throws Exception {
		Settings settings = new Settings();
		Preferences prefs = settings.getUserPrefs();
		prefs.put("color", "red");
		prefs.putInt("secret", 5);
		File file = tmp.newFile("export.xml");

		// "absent" was never stored; listing it as ignored must make it appear neither in the
		// export nor in the preferences.
		assertTrue(settings.exportPreferences(file, new IgnoredPreferencesKey("secret", Integer.class, false),
				new IgnoredPreferencesKey("absent", Integer.class, false)));
		String xml = Files.readString(file.toPath());
		assertTrue(xml, xml.contains("\"color\"") && !xml.contains("secret") && !xml.contains("absent"));
		assertEquals(5, prefs.getInt("secret", 0));
		assertNull(prefs.get("absent", null));
		// FilePreferences stores the key of node "demo" as "demo/secret", and the ignored key is
		// still in the settings file, so the export left it out only from the XML.
		assertTrue(Files.readString(new File(tmp.getRoot(), "Demo3/data/settings.properties").toPath()).contains("demo/secret=5"));

		// clear removes the node's keys, so after the import only exported keys come back and
		// secret stays absent.
		prefs.clear();
		settings.importPreferences(file);
		assertEquals("red", prefs.get("color", null));
		assertNull(prefs.get("secret", null));
	}

	@Test
	public void changesReachTheSubclassAndAddedListeners() throws Exception {
		Settings settings = new Settings();
		BlockingQueue<PreferenceChangeEvent> added = new LinkedBlockingQueue<PreferenceChangeEvent>();
		settings.addPreferencesChangeListener(added::add);
		settings.getUserPrefs().put("size", "3");
		assertEquals("size", settings.events.poll(10, SECONDS).getKey());
		assertEquals("3", added.poll(10, SECONDS).getNewValue());

		// The test expects this event at once: poll without a timeout must already find it.
		settings.preferencesChanged();
		PreferenceChangeEvent changed = settings.events.poll();
		assertEquals(AppPreferences.PREFERENCES_CHANGED, changed.getKey());
		assertEquals("true", changed.getNewValue());
	}

	@Test
	public void anEmptyNodeDoesNotExistAndIsRemoved() throws Exception {
		Settings settings = new Settings();
		Preferences prefs = settings.getUserPrefs();
		prefs.node("filled").put("k", "v");
		assertTrue(settings.isPreferencesExists(prefs.node("filled")));
		assertFalse(settings.isPreferencesExists(prefs.node("empty")));
		// Asking isPreferencesExists about a node with no keys is expected to remove that node, so
		// nodeExists is false even though node("empty") created it.
		assertFalse(prefs.nodeExists("empty"));
	}
}
