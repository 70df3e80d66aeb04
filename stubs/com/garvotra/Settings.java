/*
 * Stand-in for the scraping engine's Settings class, which is not part of this project. The run
 * mode is a setting (command line unless set); the edition is what a customer bought, and this
 * stand-in answers Basic unless a test sets another.
 */
package com.garvotra;

import java.util.Properties;

public class Settings {
	public static final int RUN_MODE_WORKBENCH = 0;
	public static final int RUN_MODE_COMMAND_LINE = 1;
	public static final int RUN_MODE_SERVER = 2;

	private static final String[] RUN_MODE_NAMES = { "Workbench", "Command Line", "Server" };
	private static final String[] EDITION_NAMES = { "Basic", "Professional", "Enterprise" };

	private static int runMode = RUN_MODE_COMMAND_LINE;
	private static int edition = 0;

	private Settings() {}

	public static int getRunMode() {
		return runMode;
	}

	public static void setRunMode(int mode) {
		runMode = mode;
	}

	public static String getRunModeAsString() {
		return RUN_MODE_NAMES[runMode];
	}

	/** 0 Basic, 1 Professional, 2 Enterprise. */
	public static int getEdition() {
		return edition;
	}

	/** For tests only: no start, setting or key of this stand-in changes the edition. */
	public static void setEdition(int newEdition) {
		edition = newEdition;
	}

	public static String getEditionAsString() {
		return EDITION_NAMES[edition];
	}

	/** In MB. */
	public static long getMaximumMemoryAllocation() {
		return Runtime.getRuntime().maxMemory() / (1024 * 1024);
	}

	/** In milliseconds. */
	public static long getDataExtractorTimeout() {
		return 30000;
	}

	public static Properties getProperties() {
		Properties properties = new Properties();
		properties.setProperty("MaxConcurrentScrapingSessions", "5");
		properties.setProperty("ConnectionTimeout", "180");
		properties.setProperty("Version", "stand-in");
		return properties;
	}
}
