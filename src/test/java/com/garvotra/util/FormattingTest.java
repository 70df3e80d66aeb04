/*
 * Checks GeneralUtility text formatting of phone numbers, numbers, dollar amounts, zip codes and
 * dates. HTML tags and &nbsp; are stripped from the input, and null passes through as null.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvotra.scraper.ScrapingSession;

import java.util.Date;

import org.junit.Test;

public class FormattingTest {
	private final GeneralUtility util = new GeneralUtility(new ScrapingSession("Formatting"));

	@Test
	public void formatsPhoneNumbers() {
		// An "ext." suffix becomes x followed by the extension digits.
		assertEquals("(801) 555-1234x56", util.formatPhone("(801) 555-1234 ext. 56"));
		// The leading 1 of an eleven-digit number is shown as a +1 country code.
		assertEquals("+1 (801) 555-1234", util.formatPhone("<b>1-801-555-1234</b>"));
		assertEquals("555-1234", util.formatPhone("555&nbsp;1234"));
		assertEquals(null, util.formatPhone(null));
	}

	@Test
	public void formatsNumbersAndDollarAmounts() {
		// Parentheses mark a negative number, and the thousands comma is removed.
		assertEquals("-1234.5", util.formatNumber("(1,234.5)"));
		// Here the comma is read as the decimal mark and the dot as grouping, giving 1234.5, which
		// is printed with two places.
		assertEquals("1234.50", util.formatDollarAmount("$1.234,5"));
		// 16777217 is 2^24 + 1, which a float cannot hold exactly, yet the expected text keeps
		// every digit.
		assertEquals("16777217.00", util.formatDollarAmount("$16,777,217"));
		assertEquals("1234567.89", util.formatNumber("1234567.89", 2));
	}

	@Test
	public void multipliesSuffixes() {
		// The suffixes k, m and b multiply by a thousand, a million and a billion: 25.4k gives
		// 25400, and 1,500k drops the comma first to give 1500000.
		assertEquals("25400", util.formatNumber("25.4k"));
		assertEquals("1500000", util.formatNumber("1,500k"));
		assertEquals("1500000", util.formatNumber("1.5m"));
		assertEquals("2000000000", util.formatNumber("2b"));
		assertEquals("1500000000", util.formatNumber("1.5b"));
	}

	@Test
	public void formatsZipCodes() {
		assertEquals("84101-1234", util.formatZipcode("<td>84101 1234</td>"));
		assertEquals("84101", util.formatZipcode("84101&nbsp;"));
		assertEquals(null, util.formatZipcode(null));
	}

	@Test
	public void convertsAndComparesDates() {
		// With a null format, the MM/dd/yyyy text is still expected to parse once the tags are
		// stripped.
		Date date = util.convertStringToDate("<b>03/15/2024</b>", null);
		assertEquals("2024-03-15", util.convertDateToString(date, "yyyy-MM-dd"));
		assertEquals("15.03.2024", util.convertDateFormat("03/15/2024", "MM/dd/yyyy", "dd.MM.yyyy"));
		// Text that does not parse is returned unchanged.
		assertEquals("soon", util.convertDateFormat("soon", "MM/dd/yyyy", "dd.MM.yyyy"));
		assertTrue(util.dateIsBefore("01/02/2024", "01/03/2024", null));
		// The true flag makes the comparison inclusive, so equal dates count as after.
		assertTrue(util.dateIsAfter("01/03/2024", "01/03/2024", null, true));
		// The count is the second date minus the first: January 1 less January 4 is -3.
		assertEquals(-3, util.daysBetweenDates("01/04/2024", "01/01/2024", null));
		assertTrue(util.dateIsWithinDays(util.getCurrentDate("MM/dd/yyyy"), "MM/dd/yyyy", 1));
		// Once the default zone is UTC, the current time string is expected to end with the zone
		// name.
		util.setDefaultTimeZone("UTC");
		assertTrue(util.getCurrentTime().endsWith(" UTC"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesToCompareUnparsableDates() {
		util.dateIsBefore("soon", "01/01/2024", null);
	}
}
