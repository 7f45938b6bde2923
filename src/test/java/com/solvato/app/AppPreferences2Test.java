/*
 * Tests AppPreferences2, where the settings are a commons-configuration PropertiesConfiguration
 * stored as settings.properties below the app folder in a temporary home. Settings plays the app's
 * subclass and records the after-update change events it is handed. freshHome points user.home at
 * the test's own folder before each test, so the folder "Demo3" is built from the name plus major
 * version 3. The tests cover saving on each change, loading at the next start, an unreadable file
 * left alone, export and import, the change event the class sends itself, the folder layout and
 * locale discovery.
 */
package com.solvato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppPreferences2Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	static final AppMetaData APP = new AppMetaData("Demo", "3.0.1", 3, "https://example.org");

	/** The app's part: it records the change events that it is handed. */
	static class Settings extends AppPreferences2 {
		final List<ConfigurationEvent> events = new ArrayList<ConfigurationEvent>();

		Settings() {
			super(APP);
		}
		public PropertiesConfiguration getAppPreferences() {
			return getUserPrefs();
		}
		protected void createDefaultPreferences() {
		}
		protected int getKeyCount() {
			return 0;
		}
		protected boolean isLocaleSupported(URL i18nFile) {
			return true;
		}
		/**
		 * Commons configuration fires each change twice, once before and once after the update;
		 * keeping only the after-update events makes events.get(0) the change itself.
		 */
		public void configurationChanged(ConfigurationEvent configurationEvent) {
			if (!configurationEvent.isBeforeUpdate())
				events.add(configurationEvent);
		}
	}

	private File settingsFile;

	@Before
	public void freshHome() {
		// TemporaryFolder is created anew for each test, so setting user.home here gives every
		// test an empty home.
		System.setProperty("user.home", tmp.getRoot().getPath());
		settingsFile = new File(tmp.getRoot(), "Demo3/data/settings.properties");
	}

	private static String read(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	@Test
	public void settingsAreSavedOnEachChangeAndLoadedOnceAtTheNextStart() throws Exception {
		Settings first = new Settings();
		assertTrue(settingsFile.exists());
		// The test expects a settings file that exists but holds no keys yet to count as no
		// preferences.
		assertFalse(first.isPreferencesExists(first.getUserPrefs()));
		List<ConfigurationEvent> added = new ArrayList<ConfigurationEvent>();
		first.addConfigurationListener(added::add);

		first.getUserPrefs().setProperty("keep", "1");
		assertTrue(read(settingsFile).contains("keep = 1"));
		assertEquals("keep", first.events.get(0).getPropertyName());
		assertFalse(added.isEmpty());
		assertTrue(first.isPreferencesExists(first.getUserPrefs()));

		Settings second = new Settings();
		assertEquals(List.of("1"), second.getUserPrefs().getList("keep"));
		second.getUserPrefs().setProperty("other", "2");
		// The exact content, with keep written a single time, shows that the first run's value was
		// loaded once and not doubled when saved again.
		assertEquals("keep = 1\nother = 2\n", read(settingsFile));
	}

	@Test
	public void aSettingsFileThatCannotBeReadIsLeftAsItIs() throws Exception {
		settingsFile.getParentFile().mkdirs();
		Files.writeString(settingsFile.toPath(), "include = missing.properties\nstored = 1\n");
		Settings settings = new Settings();
		// When the file cannot be loaded, getUserPrefs is expected to be null, and import and
		// preferencesChanged must still run without touching the file.
		assertNull(settings.getUserPrefs());
		settings.importPreferences(tmp.newFile("import.properties"));
		settings.preferencesChanged();
		assertEquals("include = missing.properties\nstored = 1\n", read(settingsFile));
	}

	@Test
	public void exportWritesTheSettingsAndImportSetsTheFilesValues() throws Exception {
		Settings settings = new Settings();
		settings.getUserPrefs().setProperty("color", "red");
		File exported = new File(tmp.getRoot(), "export.properties");
		settings.exportPreferences(exported);
		assertEquals("color = red\n", read(exported));

		File imported = tmp.newFile("import.properties");
		Files.writeString(imported.toPath(), "color = blue\nsize = 3\n");
		settings.importPreferences(imported);
		assertEquals(List.of("blue"), settings.getUserPrefs().getList("color"));
		settings.getUserPrefs().setProperty("next", "x");
		// The settings file gains the imported keys plus the new one while the import file stays
		// as it was, so import copies the values in instead of switching the file that is saved.
		assertEquals("color = blue\nsize = 3\nnext = x\n", read(settingsFile));
		assertEquals("color = blue\nsize = 3\n", read(imported));
	}

	@Test
	public void preferencesChangedHandsItselfAChangeEvent() {
		Settings settings = new Settings();
		settings.preferencesChanged();
		assertEquals(AppPreferences2.PREFERENCES_CHANGED, settings.events.get(0).getPropertyName());
		assertEquals("true", settings.events.get(0).getPropertyValue());
	}

	@Test
	public void foldersFollowTheMajorVersionFlag() {
		File home = tmp.getRoot();
		assertFalse(AppPreferences2.isApplicationDataDirectoryExists(APP));
		Settings settings = new Settings();
		assertTrue(AppPreferences2.isApplicationDataDirectoryExists(APP));
		assertEquals(new File(home, "Demo3/data"), settings.getAppDataDirectory());
		assertEquals(new File(home, "Demo3/logfiles").getPath(), settings.getAppLogfilesDirectory());
		assertEquals(settings.getAppLogfilesDirectory(), settings.getLogfilesDirectory());
		assertEquals(new File(home, "Demo3").getPath(), settings.getLicenceKeyDirectory());
		// useMajorVersionForAppDirectory is static, so the finally block restores it for the other
		// tests.
		AppPreferences2.useMajorVersionForAppDirectory = false;
		try {
			assertFalse(AppPreferences2.isApplicationDataDirectoryExists(APP));
			Settings named = new Settings();
			assertTrue(AppPreferences2.isApplicationDataDirectoryExists(APP));
			assertTrue(new File(named.getAppDataDirectory(), "settings.properties").exists());
			assertEquals(new File(home, "Demo/data"), named.getAppDataDirectory());
		} finally {
			AppPreferences2.useMajorVersionForAppDirectory = true;
		}
	}

	@Test
	public void availableLocalesAreTheI18nFiles() {
		Set<Locale> locales = new Settings().getAvailableLocales().stream().map(l -> l.getLocale()).collect(Collectors.toSet());
		// isLocaleSupported accepts every file here, so the result is every locale found among the
		// i18n files, expected to be English and German.
		assertEquals(Set.of(Locale.ENGLISH, Locale.GERMAN), locales);
	}
}
