package com.garvotra.util;

import static org.junit.Assert.assertEquals;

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
		assertEquals("First  Name", util.convertFromUpperCase("FIRST__NAME"));
	}
}
