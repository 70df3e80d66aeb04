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

	@Test
	public void formatsNumbersAndDollarAmounts() {
		assertEquals("-1234.5", util.formatNumber("(1,234.5)"));
		assertEquals("1234.50", util.formatDollarAmount("$1.234,5"));
		assertEquals("16777217.00", util.formatDollarAmount("$16,777,217"));
		assertEquals("1234567.89", util.formatNumber("1234567.89", 2));
	}

	@Test
	public void multipliesSuffixes() {
		assertEquals("25400", util.formatNumber("25.4k"));
		assertEquals("1500000", util.formatNumber("1,500k"));
		assertEquals("1500000", util.formatNumber("1.5m"));
		assertEquals("2000000000", util.formatNumber("2b"));
		assertEquals("1500000000", util.formatNumber("1.5b"));
	}
}
