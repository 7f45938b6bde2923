/*
 * Tests the Preferences tree that ApacheWrapperPreferencesFactory builds over a settings.txt file
 * in a temporary folder, which is set as the app's preferences folder. The first test expects
 * every node to see one flat set of keys, written to the file on each put and read again by sync.
 * The second expects a file whose content cannot be loaded to stay unchanged, with flush or sync
 * failing instead.
 */
package com.solvato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApacheWrapperPreferencesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void everyPathSharesTheRootsKeysInSettingsTxt() throws Exception {
		ApacheWrapperPreferencesFactory.setAppPreferencesDir(tmp.getRoot());
		Preferences root = new ApacheWrapperPreferencesFactory().userRoot();
		File file = new File(tmp.getRoot(), "settings.txt");

		root.put("k", "v");
		// The key put through node "a" is read back from the root, and the root's key is read back
		// through "a", so node paths do not keep keys apart.
		root.node("a").put("j", "w");
		String text = Files.readString(file.toPath());
		assertTrue(text, text.contains("k = v") && text.contains("j = w"));
		assertEquals("w", root.get("j", null));
		assertEquals("v", root.node("a").get("k", null));

		root.remove("j");
		assertNull(root.node("a").get("j", null));
		root.put("pair", "1,2");
		root.flush();
		root.sync();
		assertEquals("v", root.get("k", null));
		assertEquals("1,2", root.get("pair", null));

		// Changing the file outside the tree shows that sync replaces the values in memory with
		// the file's content.
		Files.writeString(file.toPath(), "k = outside\n");
		root.sync();
		assertEquals("outside", root.node("a").get("k", null));
	}

	@Test
	public void aFileThatCannotBeReadIsNotWrittenOver() throws Exception {
		ApacheWrapperPreferencesFactory.setAppPreferencesDir(tmp.getRoot());
		File file = new File(tmp.getRoot(), "settings.txt");
		String unreadable = "include = missing.properties\nstored = 1\n";
		Files.writeString(file.toPath(), unreadable);
		Preferences root = new ApacheWrapperPreferencesFactory().userRoot();
		root.put("k", "v");
		assertEquals(unreadable, Files.readString(file.toPath()));
		assertThrows(BackingStoreException.class, root::flush);

		Files.writeString(file.toPath(), "stored = 1\n");
		root = new ApacheWrapperPreferencesFactory().userRoot();
		// Here the file becomes unloadable only after the root was built, so the failure must come
		// from sync rather than from the first load.
		Files.writeString(file.toPath(), unreadable);
		assertThrows(BackingStoreException.class, root::sync);
		root.put("k", "v");
		assertEquals(unreadable, Files.readString(file.toPath()));
	}
}
