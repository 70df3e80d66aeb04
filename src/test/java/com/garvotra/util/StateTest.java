package com.garvotra.util;

import static org.junit.Assert.assertEquals;

import com.garvotra.scraper.ScrapingSession;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 10000)
	public void restoresCookiesAndVariablesFromFile() throws Exception {
		ScrapingSession session = new ScrapingSession("Saved");
		session.setCookie("example.com", "id", "42");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 300; i++)
			list.add("item " + i);
		session.setVariable("LIST", list);
		session.setVariable("LINES", "line1\nline2");
		session.setVariable("PADDED", "  padded  ");
		session.setVariable("SHORT", (short) 7);
		session.setVariable("DECIMAL", new BigDecimal("1.25"));
		session.setVariable("COUNT", 3);
		String file = new File(folder.getRoot(), "state.xml").getPath();
		new GeneralUtility(session).saveScrapeState(file);

		ScrapingSession restored = new ScrapingSession("Restored");
		new GeneralUtility(restored).loadScrapeState(file);
		assertEquals("42", restored.getCookies()[0].getValue());
		for (String key : new String[] { "LIST", "LINES", "PADDED", "SHORT", "DECIMAL", "COUNT" })
			assertEquals(key, session.getVariable(key), restored.getVariable(key));
	}
}
