/*
 * Stand-in for the scraping engine's ScrapingUtil class, which is not part of this project.
 */
package com.garvotra.util;

import com.garvotra.scraper.ScrapingSession;

import org.apache.commons.lang.StringEscapeUtils;

public class ScrapingUtil {
	public ScrapingUtil(ScrapingSession session) {
	}

	public String convertHTMLEntities(String text) {
		return StringEscapeUtils.unescapeHtml(text);
	}

	/** Percent of the maximum heap in use. */
	public int getMemoryUsage() {
		Runtime runtime = Runtime.getRuntime();
		return (int) ((runtime.totalMemory() - runtime.freeMemory()) * 100 / runtime.maxMemory());
	}

	public boolean isPlatformLinux() {
		return System.getProperty("os.name").toLowerCase().contains("linux");
	}

	public void pause(long milliseconds) throws InterruptedException {
		Thread.sleep(milliseconds);
	}
}
