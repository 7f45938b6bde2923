/*
 * Sets up java.util.logging for the application from a properties template on the classpath, and
 * manages the log files written into one directory. initLogging must run first: it stores the
 * directory that getLogfiles, copyLogfiles and both path getters build on, backs up the previous
 * log.txt and errors.txt, and then fills the directory into the template and loads it into the
 * LogManager. One instance is created lazily and shared.
 */
package com.solvato.app;

import com.bley.java.io.FileOperations_HC;

import java.io.File;
import java.io.FileFilter;
import java.io.StringBufferInputStream;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class AppLogger {
	public static final String ERROR_LOGFILE_NAME = "errors.txt";
	public static final String LOGGING_LOGFILE_NAME = "log.txt";

	private static AppLogger instance;
	protected static Logger logger;
	protected String logfilesDirectory;

	public static synchronized AppLogger getInstance() {
		if (instance == null) {
			instance = new AppLogger();
		}
		return instance;
	}

	protected AppLogger() {
	}

	public File[] getLogfiles() {
		FileFilter ff = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				String filename = pathname.getName();
				// Prefix matching also picks up the .bakN copies of both logs; the FileHandler's
				// lock file is left out.
				if (pathname.isFile() && (filename.startsWith(LOGGING_LOGFILE_NAME) || filename.startsWith(ERROR_LOGFILE_NAME)) && !filename.endsWith(".lck")) {
					return true;
				} else {
					return false;
				}
			}
		};
		// Gives null when the directory doesn't exist or can't be listed.
		return new File(logfilesDirectory).listFiles(ff);
	}

	public void initLogging(String logfilesDirectory) {
		this.logfilesDirectory = logfilesDirectory;
		// Forward slashes keep the path intact once it is placed in the properties text, where a
		// backslash starts an escape sequence; Java file APIs accept them on Windows too.
		this.logfilesDirectory = this.logfilesDirectory.replaceAll("\\\\", "/");

		// Backups are taken before the new configuration creates its handlers, while the files
		// still hold the previous run's output.
		copyLogfiles();

		final String loggingConfigFileDefault = "loggerconf_default.ini";

		// Die Log-Konfiguration kann ueber die System-Property
		// "app.logging.config.file" vorgegeben werden
		String loggingConfigFile = System.getProperty("app.logging.config.file");
		if (loggingConfigFile == null) {
			loggingConfigFile = loggingConfigFileDefault;
		}

		String propsStr = FileOperations_HC.readTextFromInputStream(getClass().getResourceAsStream(
				"/res/system/" + loggingConfigFile));

		// Every {appPrefsDir} placeholder is replaced, so the template can name paths inside the
		// log directory.
		propsStr = propsStr.replace("{appPrefsDir}", this.logfilesDirectory);
		StringBufferInputStream props = new StringBufferInputStream(propsStr);
		try {
			LogManager.getLogManager().readConfiguration(props);
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger = Logger.getLogger(getClass().getName());
	}

	public void copyLogfiles() {
		String logFileName = getAppDebugLogfile();
		File logFile = new File(logFileName);

		if (logFile.exists()) {
			FileOperations_HC.copyFile(logFile, createBakFile(logFileName));
		}

		String errorLogFileName = getAppErrorLogfile();
		File errorLogFile = new File(errorLogFileName);

		if (errorLogFile.exists()) {
			FileOperations_HC.copyFile(errorLogFile, createBakFile(errorLogFileName));
		}
	}

	public String getAppDebugLogfile() {
		return logfilesDirectory + File.separator + LOGGING_LOGFILE_NAME;
	}
	public String getAppErrorLogfile() {
		return logfilesDirectory + File.separator + ERROR_LOGFILE_NAME;
	}

	// Gibt beim ersten Aufruf eine Datei mit der Endung "bak0" zurück.
	// Wenn diese bereits existiert, dann
	// wird "bak1" zurückgegeben, usw...
	// wenn 5 Versuche nicht gereicht haben, dann wird "bak5" gelöscht
	// und gleich wieder angelegt
	private static File createBakFile(String filename) {
		// Example: with bak0 to bak2 present, bak3 is returned; with bak0 to bak4 present, bak5 is
		// deleted and returned.
		int i = 0;
		File bakFile = null;
		while (bakFile == null || bakFile.exists()) {
			bakFile = new File(filename + ".bak" + i);
			i++;
			if (i > 5) {
				bakFile.delete();
				break;
			}
		}
		return bakFile;
	}

}
