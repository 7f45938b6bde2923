/*
 * Tests FilePreferences through FilePreferencesFactory.create in a temporary home. A first run
 * finds no settings and creates Demo2/data/settings.properties. A second tree over the same file
 * must read back flushed values and nested nodes but not a removed node, and sync must reload what
 * the other tree wrote.
 */
package com.solvato.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilePreferencesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void flushedValuesComeBackInTheNextRun() throws Exception {
		System.setProperty("user.home", tmp.getRoot().getPath());
		AppMetaData appMetaData = new AppMetaData("Demo", "2.1", 2, "https://example.org");
		Preferences root = FilePreferencesFactory.create(appMetaData).userRoot();
		assertTrue(FilePreferencesFactory.isBlankPreferences());
		assertTrue(new File(tmp.getRoot(), "Demo2/data/settings.properties").exists());

		root.put("color", "red");
		root.node("a/b").putInt("size", 3);
		root.node("gone").put("k", "v");
		// Removing the node deletes its key, so "gone" is missing from childrenNames below.
		root.node("gone").removeNode();
		root.flush();

		Preferences nextRun = FilePreferencesFactory.create(appMetaData).userRoot();
		assertFalse(FilePreferencesFactory.isBlankPreferences());
		assertArrayEquals(new String[] { "color" }, nextRun.keys());
		// Only "a" is listed because the stored key "a/b/size" yields just its first path part as
		// the root's child name.
		assertArrayEquals(new String[] { "a" }, nextRun.childrenNames());
		assertEquals(3, nextRun.node("a/b").getInt("size", 0));

		nextRun.put("color", "blue");
		nextRun.flush();
		root.sync();
		assertEquals("blue", root.get("color", null));
	}
}
