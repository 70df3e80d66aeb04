/*
 * Checks the web-interface messages GeneralUtility leaves on the session, read via
 * getErrorMessage, and the fade script and replay form it builds. The run mode is static in
 * Settings, so server mode is set before each test and reset after.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvotra.Settings;
import com.garvotra.common.HTTPParameter;
import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.scraper.ScrapingSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WebTest {
	private final ScrapingSession session = new ScrapingSession("Web");
	private final GeneralUtility util = new GeneralUtility(session);

	@Before
	public void serverMode() {
		Settings.setRunMode(Settings.RUN_MODE_SERVER);
	}

	@After
	public void commandLineMode() {
		Settings.setRunMode(Settings.RUN_MODE_COMMAND_LINE);
	}

	@Test
	public void sendsMessageWithUnsetAutoProgressBar() {
		util.addAutoProgressBar("LETTER", "A", "B", "C");
		// The progress bar's variable is still unset here, and the message must go out anyway.
		util.webMessage("hello");
		assertTrue(session.getErrorMessage().contains("hello"));
		session.setVariable("LETTER", "C");
		util.webMessage("again");
		// Once LETTER holds a value the message is expected to show the bar labelled Letter.
		assertTrue(session.getErrorMessage().contains("Letter"));
	}

	@Test
	public void closesWithOneEntryPerScript() {
		util.setStackTraceEnabled(true);
		util.startScript("X");
		util.scrapeFile("Search");
		util.scrapeFile("Search");
		util.endScript("X");
		util.webClose();
		assertTrue(session.getErrorMessage().contains("Scrapeable File : Search<br />&nbsp;&nbsp;&nbsp;(Details -- 2 entries"));
		// The Search file scraped twice gives 2 entries; the script X around it gives 1.
		assertTrue(session.getErrorMessage(), session.getErrorMessage().contains("(Details -- 1 entries"));
	}

	@Test
	public void fadeClampsItsOwnVariable() {
		String script = util.getJavascriptFade("x", 90, 300, 15);
		// The clamp must use the names suffixed with the id x, not a bare percent.
		assertTrue(script.contains("if(percentx > maxOutx) percentx = maxOutx;"));
		assertFalse(script.contains(") percent ="));
	}

	@Test
	public void sendsMessagesWithSavedOnes() {
		util.webError("first failure");
		util.webWarn("careful", false);
		assertTrue(session.getErrorMessage().contains("careful"));
		assertTrue(session.getErrorMessage().contains("first failure"));
		util.webDebug("detail");
		// The earlier error is kept with the warning; the warning, passed false, is gone by the
		// next message.
		assertFalse(session.getErrorMessage().contains("careful"));
		util.clearSavedWebMessages();
		util.webCustom("<b>custom</b>");
		assertEquals("<b>custom</b>", session.getErrorMessage());
		session.setVariable("LINK", "http://example.com/a b");
		util.addMonitoredVariable("LINK");
		util.webMessage("linked");
		// The monitored value is expected as a link whose single quotes are backslash-escaped.
		assertTrue(session.getErrorMessage().contains("<a href=\\'http://example.com/a b\\' target=_blank>"));
		assertTrue(util.buildWebMessage("color: red;", "built").contains("built"));
	}

	@Test
	public void buildsFormToReplayRequest() {
		ScrapeableFile file = new ScrapeableFile("Search", "http://example.com/find?a=1&b=2", null);
		file.addHTTPParameter(new HTTPParameter("q", "red shoes", 1));
		// Query parameters stay in the action with & escaped as &amp;; one POST parameter turns
		// the form to post, and a null file gives an empty string.
		String form = util.buildWebFormForScrapeableFile(file, "f1");
		assertTrue(form, form.contains("method=\"get\" action=\"http://example.com/find?a=1&amp;b=2\" id=\"f1\""));
		HTTPParameter post = new HTTPParameter("q", "red", 1);
		post.setType("POST");
		file.addHTTPParameter(post);
		assertTrue(util.buildWebFormForScrapeableFile(file, "f2").contains("method=\"post\""));
		assertEquals("", util.buildWebFormForScrapeableFile(null, "f3"));
	}
}
