/*
 * Round-trips session state through GeneralUtility, saving variables and cookies to a file or
 * string and loading them into a second ScrapingSession, and checks copying DataRecord entries
 * into session variables and merging records.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvotra.common.DataRecord;
import com.garvotra.scraper.ScrapingSession;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Fails the test if saving and loading take over ten seconds.
	 */
	@Test(timeout = 10000)
	public void restoresCookiesAndVariablesFromFile() throws Exception {
		ScrapingSession session = new ScrapingSession("Saved");
		session.setCookie("example.com", "id", "42");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < 300; i++)
			list.add("item " + i);
		session.setVariable("LIST", list);
		// Chosen to catch lossy round trips: the newline, the outer spaces and the exact types,
		// since assertEquals uses equals and Short 7 does not equal Integer 7.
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

	@Test(expected = java.io.IOException.class)
	public void reportsStateThatCannotBeSaved() throws Exception {
		// The folder root is a directory, so saving to it must throw IOException.
		new GeneralUtility(new ScrapingSession("Saved")).saveScrapeState(folder.getRoot().getPath());
	}

	@Test
	public void copiesRecordsToSessionVariables() {
		ScrapingSession session = new ScrapingSession("Records");
		GeneralUtility util = new GeneralUtility(session);
		DataRecord record = new DataRecord();
		record.put("CITY", "Provo");
		record.put("zip", "84601");
		record.put("DATARECORD", "skipped");
		// The one-argument form is expected to copy CITY but not lower-case zip or DATARECORD;
		// passing false lets zip through.
		util.setSessionVariablesFromDataRecord(record);
		assertEquals("Provo", session.getVariable("CITY"));
		assertNull(session.getVariable("zip"));
		assertNull(session.getVariable("DATARECORD"));
		util.setSessionVariablesFromDataRecord(record, false);
		assertEquals("84601", session.getVariable("zip"));
		util.clearSessionVariablesFromDataRecord(record);
		assertNull(session.getVariable("CITY"));
		assertEquals("84601", session.getVariable("zip"));

		DataRecord main = new DataRecord();
		main.put("A", "");
		main.put("B", "kept");
		DataRecord secondary = new DataRecord();
		secondary.put("A", "filled");
		secondary.put("B", "other");
		secondary.put("C", "new");
		// With false, main's empty A is filled, its B kept and the missing C added; the TreeMap
		// sorts keys for a fixed string. Without the flag, secondary's B wins.
		assertEquals("{A=filled, B=kept, C=new}", new TreeMap<Object, Object>(util.mergeDataRecords(main, secondary, false)).toString());
		assertEquals("other", util.mergeDataRecords(main, secondary).get("B"));
	}

	@Test
	public void restoresStateFromString() {
		ScrapingSession session = new ScrapingSession("Saved");
		session.setVariable("NAME", "a < b & \"c\"");
		session.setCookie("example.com", "id", "42");
		// Only variables are saved, so no cookie comes back; the <, & and quotes test XML
		// escaping.
		String xml = new GeneralUtility(session).saveScrapeStateToString(GeneralUtility.SAVE_VARIABLES);
		ScrapingSession restored = new ScrapingSession("Restored");
		new GeneralUtility(restored).loadScrapeStateFromString(xml);
		assertEquals("a < b & \"c\"", restored.getVariable("NAME"));
		assertEquals(0, restored.getCookies().length);
		// Truncated XML must neither throw nor clear what was loaded.
		new GeneralUtility(restored).loadScrapeStateFromString("<session><variables>");
		assertEquals("a < b & \"c\"", restored.getVariable("NAME"));
	}
}
