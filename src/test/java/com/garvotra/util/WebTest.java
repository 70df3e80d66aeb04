package com.garvotra.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvotra.Settings;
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
		util.webMessage("hello");
		assertTrue(session.getErrorMessage().contains("hello"));
		session.setVariable("LETTER", "C");
		util.webMessage("again");
		assertTrue(session.getErrorMessage().contains("Letter"));
	}

	@Test
	public void closesWithOneEntryPerScript() {
		util.setStackTraceEnabled(true);
		util.startScript("X");
		util.endScript("X");
		util.webClose();
		assertTrue(session.getErrorMessage(), session.getErrorMessage().contains("(Details -- 1 entries"));
	}

	@Test
	public void fadeClampsItsOwnVariable() {
		String script = util.getJavascriptFade("x", 90, 300, 15);
		assertTrue(script.contains("if(percentx > maxOutx) percentx = maxOutx;"));
		assertFalse(script.contains(") percent ="));
	}
}
