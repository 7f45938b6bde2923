package com.solvato.app;

/**
 * The name, version, major version and website of the app that uses this library.
 */
public class AppMetaData {
	private final String appName;
	private final String appVersion;
	private final int appMajorVersion;
	private final String appWebsite;

	public AppMetaData(String appName, String appVersion, int appMajorVersion, String appWebsite) {
		this.appName = appName;
		this.appVersion = appVersion;
		this.appMajorVersion = appMajorVersion;
		this.appWebsite = appWebsite;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public int getAppMajorVersion() {
		return appMajorVersion;
	}

	public String getAppWebsite() {
		return appWebsite;
	}
}
