/*
 * Tests the delayed saving of ExtendedPropertiesConfigurationJDK8. With no delay set, save writes
 * at once; with a delay, several saves are merged into one later write, and a longer delay set
 * afterwards is the one in force.
 */
package com.solvato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtendedPropertiesConfigurationJDK8Test {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startToolkit() {
		Platform.startup(() -> {
		});
	}

	private static String read(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	private static void waitUntilWritten(File file, String line) throws Exception {
		// Polls the file up to 300 times, 100 ms apart, about 30 seconds, then fails with the
		// file's content as the message.
		for (int i = 0; i < 300 && !read(file).contains(line); i++)
			Thread.sleep(100);
		assertTrue(read(file), read(file).contains(line));
	}

	@Test
	public void delayedSavesAreWrittenOnceAfterTheCurrentDelay() throws Exception {
		File file = tmp.newFile("settings.properties");
		ExtendedPropertiesConfigurationJDK8 config = new ExtendedPropertiesConfigurationJDK8(file);
		config.setProperty("a", "1");
		config.save();
		assertEquals("a = 1", read(file).trim());

		config.setAutoSaveDelay(2000);
		config.setProperty("a", "2");
		config.save();
		config.setProperty("b", "3");
		config.save();
		// Right after both saves the file still holds only a = 1, so neither save wrote at once.
		assertEquals("a = 1", read(file).trim());
		waitUntilWritten(file, "b = 3");
		assertTrue(read(file).contains("a = 2"));

		config.setAutoSaveDelay(6000);
		config.setProperty("c", "4");
		config.save();
		// After 3.5 s the earlier 2 s delay would have passed, so the missing line shows the new 6
		// s delay is in force.
		Thread.sleep(3500);
		assertFalse(read(file).contains("c = 4"));
		waitUntilWritten(file, "c = 4");
	}
}
