package com.garvotra.util;

import static org.junit.Assert.assertEquals;

import com.garvotra.scraper.ScrapingSession;

import org.junit.Test;

public class FormattingTest {
	private final GeneralUtility util = new GeneralUtility(new ScrapingSession("Formatting"));

	@Test
	public void formatsPhoneNumbers() {
		assertEquals("(801) 555-1234x56", util.formatPhone("(801) 555-1234 ext. 56"));
		assertEquals("+1 (801) 555-1234", util.formatPhone("<b>1-801-555-1234</b>"));
		assertEquals("555-1234", util.formatPhone("555&nbsp;1234"));
		assertEquals(null, util.formatPhone(null));
	}
}
