/*
 * Pins the expected output of GeneralUtility's text helpers: JSON unescaping, capitalizing words,
 * tidying HTML text and DataRecords, and replacing percent-encoded characters.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvotra.common.DataRecord;
import com.garvotra.scraper.ScrapingSession;

import org.junit.Test;

public class TextTest {
	private final GeneralUtility util = new GeneralUtility(new ScrapingSession("Text"));

	@Test
	public void unescapesJSON() {
		assertEquals("caf\u00e9 \"a\"/\r\b\f\n\t", util.unescapeJSON("caf\\u00e9 \\\"a\\\"\\/\\r\\b\\f\\n\\t"));
	}

	@Test
	public void capitalizesWordsAfterEachSeparator() {
		assertEquals(" Hello World", util.toCamelCase(" hello world"));
		assertEquals("A  B_C", util.toCamelCase("a  b_c"));
		assertEquals(" State", util.convertFromUpperCase("_STATE"));
		// Each underscore becomes one space, so a double underscore leaves two spaces.
		assertEquals("First  Name", util.convertFromUpperCase("FIRST__NAME"));
	}

	@Test
	public void tidiesTextAndRecords() {
		assertEquals("Tom & Jerry (http://example.com/t)\n\n - one", util.tidyString(
				"  <p><a href=\"http://example.com/t\">Tom &amp; Jerry</a></p><li>one</li>  "));
		assertEquals("a b", util.tidyString("'a\r\nb'", 0x10 | 0x40));
		assertNull(util.tidyString("null"));
		assertNull(util.tidyString(" ", 0x1 | 0x100));
		DataRecord record = new DataRecord();
		record.put("NAME", " <b>Ann</b> ");
		record.put("raw", " <b>x</b> ");
		record.put("COUNT", 3);
		// Only the upper-case NAME string is tidied; lower-case keys and non-strings pass through,
		// and the original record stays unchanged.
		DataRecord tidied = util.tidyDataRecord(record);
		assertEquals("Ann", tidied.get("NAME"));
		assertEquals(" <b>x</b> ", tidied.get("raw"));
		assertEquals(3, tidied.get("COUNT"));
		assertEquals("Ann", record.get("NAME"));
		// %20 and %2F decode to a space and a slash, while %22 and the literal quote both become
		// &quot;.
		assertEquals("a b/&quot;c&quot;", util.replaceHexHTML("a%20b%2F%22c\""));
	}
}
