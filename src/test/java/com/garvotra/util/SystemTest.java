package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.garvotra.scraper.ScrapingSession;

import org.junit.Test;

public class SystemTest {
	private final GeneralUtility util = new GeneralUtility(new ScrapingSession("System"));

	@Test
	public void checksRequiredVersion() throws Exception {
		assertEquals("4.0.0", GeneralUtility.getVersion());
		util.requireVersion("3.9.9.9");
		util.requireVersion("4.0");
		util.requireVersion(3, 12, 0);
		for (String newer : new String[] { "4.0.0.1", "4.1" }) {
			try {
				util.requireVersion(newer);
				fail(newer);
			} catch (ClassNotFoundException e) {
				// required version is newer
			}
		}
	}
}
