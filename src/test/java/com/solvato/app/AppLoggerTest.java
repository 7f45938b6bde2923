/*
 * Tests AppLogger.initLogging on a folder that already holds a log.txt: the old content is
 * expected in log.txt.bak0, java.util.logging output in the new log.txt, and getLogfiles should
 * report exactly those two files.
 */
package com.solvato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppLoggerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void initLoggingKeepsTheLastRunAndWritesTheLog() throws Exception {
		File dir = tmp.getRoot();
		Files.writeString(new File(dir, "log.txt").toPath(), "last run");

		AppLogger.getInstance().initLogging(dir.getAbsolutePath());
		Logger.getLogger("test").info("this run");

		assertEquals("last run", Files.readString(new File(dir, "log.txt.bak0").toPath()));
		assertTrue(Files.readString(new File(dir, "log.txt").toPath()).contains("this run"));
		File[] logfiles = AppLogger.getInstance().getLogfiles();
		// Sorting makes the comparison independent of the order in which getLogfiles lists the
		// files.
		Arrays.sort(logfiles);
		assertEquals(Arrays.asList(new File(dir, "log.txt"), new File(dir, "log.txt.bak0")), Arrays.asList(logfiles));
	}
}
