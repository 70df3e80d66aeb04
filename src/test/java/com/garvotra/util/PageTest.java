/*
 * Tests GeneralUtility page checks on ScrapeableFiles built from a raw status line, headers and
 * body. It covers error logging with monitored session variables, header lookup, and retries of
 * failed loads.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.scraper.ScrapingSession;

import org.junit.Test;

public class PageTest {
	private final ScrapingSession session = new ScrapingSession("Page");
	private final GeneralUtility util = new GeneralUtility(session);

	private ScrapeableFile page(String status) {
		// The status goes into the first line, so a test picks success or failure by passing, say,
		// "200 OK" or "500 Error".
		return new ScrapeableFile("Results", "http://example.com/", "HTTP/1.1 " + status + "\r\nContent-Type: text/html\r\n\r\n<p>results</p>");
	}

	@Test
	public void logsMonitoredVariablesWithPageErrors() {
		session.setVariable("CITY", "Provo");
		session.setVariable("ZIP_CODE", "84601");
		session.setVariable("STATE", "UT");
		// Variables are monitored by exact name, by prefix or by postfix. The ATE postfix is
		// removed again, so STATE must not be logged.
		util.addMonitoredVariable("CITY");
		util.addMonitoredPrefix("ZIP");
		util.addMonitoredPostfix("ATE");
		util.removeMonitoredPostfix("ATE");
		util.setMainHeader("Main");
		String out = Output.of(() -> util.logErrorOnPage(page("404 Not Found"), "Missing"));
		assertTrue(out.contains("-------------------- Main --------------------"));
		assertTrue(out.contains("Missing"));
		assertTrue(out.contains("CITY : Provo"));
		assertTrue(out.contains("ZIP_CODE : 84601"));
		assertFalse(out.contains("STATE"));
		assertTrue(out.contains("<p>results</p>"));
		// Header names match without regard to case, so content-type finds Content-Type.
		assertEquals("text/html", util.getHTTPHeader(page("200 OK"), "content-type"));
		// A file with null content has no headers, so the lookup gives null.
		assertNull(util.getHTTPHeader(new ScrapeableFile("Empty", "http://example.com/", null), "Content-Type"));
	}

	@Test
	public void retriesFailedLoad() {
		// A 200 page counts as loaded, so the call returns true.
		assertTrue(util.retryOnFailedLoad(page("200 OK"), 2, true, false));
		// The runnable marks the page invalid through _PAGE_IS_VALID, so the single retry fails
		// and the log shows the manual false value.
		String out = Output.of(() -> assertFalse(util.retryOnFailedLoad(page("500 Error"), 1, true, false, -1, (String) null, true,
				() -> session.setVariable("_PAGE_IS_VALID", false))));
		assertTrue(out.contains("Retry 1 of 1"));
		assertTrue(out.contains("Manually Set As Valid : false"));
		assertTrue(out.contains("Page failed to load correctly after 1 tries"));
		try {
			// When the runnable throws, the exception reaches the caller, and
			// _CURRENT_SCRAPEABLE_FILE must already be cleared from the session.
			util.retryOnFailedLoad(page("500 Error"), 0, true, false, -1, (String) null, true, () -> {
				throw new IllegalStateException("runnable failed");
			});
			fail();
		} catch (IllegalStateException e) {
			assertNull(session.getVariable("_CURRENT_SCRAPEABLE_FILE"));
		}
		// With zero retries and a 500 status, the result is false.
		assertFalse(util.retryOnFailedLoad(page("500 Error"), 0, true, false));
	}
}
