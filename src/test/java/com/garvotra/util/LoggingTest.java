/*
 * Tests logging in GeneralUtility by capturing System.out with Output. It covers level prefixes
 * after the session name, message suppression, DataRecord key exclusions, dumps of session
 * variables and pages, and the script and file stack trace.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvotra.common.DataRecord;
import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.scraper.ScrapingSession;
import com.garvotra.util.generalutility.StackTraceObject;

import org.junit.Test;

public class LoggingTest {
	private final ScrapingSession session = new ScrapingSession("Logging");
	private final GeneralUtility util = new GeneralUtility(session);

	@Test
	public void logsAtLevelsAndSuppresses() {
		// Everything logged inside the lambda is captured as one string and checked afterward.
		String out = Output.of(() -> {
			util.logLines("one\ntwo");
			// After log level 4 is set, plain log calls are expected to print as ERROR.
			util.setLogLevel(4);
			util.log("loud");
			util.logWarn("careful");
			util.setDebugMode(true);
			// Once type 3 is suppressed, the warning that follows must not appear in the output.
			util.suppressMessageType(3, true);
			util.logWarn("hidden");
			util.logException(new IllegalStateException("broken"));
		});
		assertTrue(out.contains("Logging INFO: one\nLogging INFO: two\n"));
		assertTrue(out.contains("Logging ERROR: loud"));
		assertTrue(out.contains("Logging WARN: careful"));
		assertFalse(out.contains("hidden"));
		assertTrue(out.contains("Logging ERROR: broken"));
		// Turning debug mode on is expected to log a warning that announces it.
		assertTrue(out.contains("Logging WARN: Debugging mode is enabled."));
		// With no session, each line is printed bare, without a name or level prefix.
		GeneralUtility noSession = new GeneralUtility(null);
		noSession.setLogLevel(0);
		assertEquals("one\ntwo\n", Output.of(() -> noSession.logLines("one\ntwo")));
	}

	@Test
	public void excludesDataRecordKeysByCase() {
		DataRecord record = new DataRecord();
		record.put("FirstName", "Ann");
		record.put("NAME", "Lee");
		record.put("name", "lee");
		// EXCLUDE_MIXED_CASE hides only keys that mix cases, so FirstName goes while NAME and name
		// stay.
		util.setDataRecordLogExclusions(GeneralUtility.EXCLUDE_MIXED_CASE);
		String mixed = Output.of(() -> util.logDataRecord(record));
		assertFalse(mixed.contains("FirstName"));
		assertTrue(mixed.contains("NAME : Lee"));
		assertTrue(mixed.contains("name : lee"));
		// The flags are bits combined with |; here they hide both all-uppercase and all-lowercase
		// keys, leaving only FirstName.
		util.setDataRecordLogExclusions(GeneralUtility.EXCLUDE_ALL_UPPERCASE | GeneralUtility.EXCLUDE_ALL_LOWERCASE);
		String upperAndLower = Output.of(() -> util.logDataRecord(record));
		assertTrue(upperAndLower.contains("FirstName : Ann"));
		assertFalse(upperAndLower.contains("NAME"));
		assertFalse(upperAndLower.contains("name"));
	}

	@Test
	public void logsSessionVariablesAndPages() {
		session.setVariable("CITY", "Provo");
		ScrapeableFile file = new ScrapeableFile("Home", "http://example.com/", "HTTP/1.1 200 OK\r\n\r\n<p>hi</p>");
		String out = Output.of(() -> {
			util.logSessionVariables();
			util.logPageHTML(file);
		});
		// Each session variable's value is printed in quotes after a dashed label.
		assertTrue(out.contains("----- Value: \"Provo\""));
		assertTrue(out.contains("<p>hi</p>"));
	}

	@Test
	public void tracesScriptsAndFiles() {
		// Stack tracing and memory tracking are turned on before startScript so the scripts are
		// recorded.
		util.setStackTraceEnabled(true);
		util.setMemoryTrackingEnabled(true);
		util.startScript("Main");
		String out = Output.of(() -> {
			util.scrapeFile("Search");
			util.scrapeString("Inline", "<p>x</p>");
		});
		assertTrue(out.contains("Scraping file: Search"));
		// Scraping from a string logs the string's length: "<p>x</p>" is 8 characters.
		assertTrue(out.contains("Scraping file: Inline from a string of 8 characters"));
		util.startScript("Inner");
		String trace = util.getWebStackTrace();
		assertTrue(trace.contains("Script : Main"));
		assertTrue(trace.contains("Script : Inner"));
		assertTrue(trace.contains("average memory increase"));
		// A StackTraceObject that was never entered reports zero entries and a zero average memory
		// increase.
		StackTraceObject neverEntered = new StackTraceObject(util);
		assertTrue(neverEntered.getLogOutput().contains("0 entries"));
		assertTrue(neverEntered.getWebOutput().contains(" -- 0 average memory increase"));
		// Ending the outer script Main also clears Inner, which started inside it, so the trace
		// becomes empty.
		util.endScript("Main");
		assertEquals("", util.getWebStackTrace());
	}
}
