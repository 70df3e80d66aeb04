/*
 * Tests three parsers. CSVReader is used through readCSVFile and parseText, INIConfiguration
 * reads, changes and saves settings, and parseJSON turns JSON text into nested JSONObjects.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvotra.common.DataSet;
import com.garvotra.scraper.ScrapingSession;
import com.garvotra.util.generalutility.parsing.CSVReader;
import com.garvotra.util.generalutility.parsing.INIConfiguration;
import com.garvotra.util.generalutility.parsing.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParsingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final GeneralUtility util = new GeneralUtility(new ScrapingSession("Parsing"));

	/**
	 * Copies each record into a TreeMap so its keys print in sorted order and the rows compare as
	 * plain strings.
	 */
	private String rows(String text, boolean hasHeaderRow) throws Exception {
		DataSet set = new CSVReader(util).parseText(text, hasHeaderRow);
		String rows = "";
		for (int i = 0; i < set.getNumDataRecords(); i++)
			rows += new TreeMap<Object, Object>(set.getDataRecord(i));
		return rows;
	}

	@Test
	public void readsCSVFile() throws Exception {
		File file = folder.newFile("data.csv");
		// The quoted name contains a comma, the note contains doubled quotes and a newline, and
		// the last row ends with an empty field.
		Files.write(file.toPath(), "name,note\n\"Smith, J\",\"said \"\"hi\"\"\nthen left\"\nLee,\n".getBytes("UTF-8"));
		DataSet set = util.readCSVFile(file, true);
		assertEquals(2, set.getNumDataRecords());
		assertEquals("Smith, J", set.getDataRecord(0).get("name"));
		// Doubled quotes inside a quoted field become one quote, and the newline stays in the
		// value.
		assertEquals("said \"hi\"\nthen left", set.getDataRecord(0).get("note"));
		assertEquals("", set.getDataRecord(1).get("note"));
	}

	@Test
	public void parsesCSVRowEnds() throws Exception {
		// Header quotes are stripped, CRLF row ends behave like LF, and a final row with no
		// newline still counts.
		assertEquals("{a=1, b=2}", rows("a,\"b\"\n1,2\n", true));
		assertEquals("{a=1, b=2}", rows("\"a\",\"b\"\n\"1\",\"2\"\n", true));
		assertEquals("{a=1, b=2}", rows("a,b\r\n1,2\r\n", true));
		assertEquals("{a=1, b=2}", rows("a,b\n1,2", true));
		// Without a header row, the columns are named COLUMN_0, COLUMN_1 and so on.
		assertEquals("{COLUMN_0=x, COLUMN_1=y}", rows("x,y\n", false));
	}

	@Test(expected = java.io.IOException.class)
	public void rejectsRowsOfDifferentLengths() throws Exception {
		// A row of three fields under a two-field header makes the parse throw IOException.
		rows("a,b\n1,2,3\n", true);
	}

	@Test
	public void readsChangesAndSavesINI() throws Exception {
		File file = folder.newFile("settings.ini");
		// The line starting with ; is a comment, and top=1 belongs to no section. Spaces around
		// the section name and around = are trimmed, and True reads as boolean true.
		Files.write(file.toPath(), "; comment\ntop=1\n[ Sec ]\nkey = value\ncount=42\nflag=True\n".getBytes("UTF-8"));
		INIConfiguration ini = new INIConfiguration(util, file.getPath());
		assertEquals("1", ini.getSetting(null, "top"));
		assertEquals("value", ini.getSetting("Sec", "key"));
		assertEquals(42, ini.getSettingAsInt("Sec", "count"));
		assertTrue(ini.getSettingAsBoolean("Sec", "flag"));
		// A missing key returns the default, 7; the reload below shows that this default is also
		// stored and saved.
		assertEquals(7, ini.getSettingAsInt("Sec", "missing", 7));
		ini.addSetting(null, "k", "v");
		// Adding the same key twice keeps the last value, w.
		ini.addSetting(null, "k", "w");
		ini.deleteSetting("Sec", "flag");
		ini.saveSettings();

		INIConfiguration saved = new INIConfiguration(util, file.getPath());
		assertEquals("w", saved.getSetting(null, "k"));
		assertEquals("7", saved.getSetting("Sec", "missing"));
		assertNull(saved.getSetting("Sec", "flag"));
		// With text as the third argument, settings come from that text; the next line still finds
		// k=w in the file, so building from text left the file unchanged.
		assertEquals("b", new INIConfiguration(util, file.getPath(), "[T]\na = b").getSetting("T", "a"));
		assertEquals("w", new INIConfiguration(util, file.getPath()).getSetting(null, "k"));
	}

	@Test
	public void parsesJSON() {
		JSONObject json = util.parseJSON("{\"name\":\"a\\r\\b\\f\\u00e9\", \"n\": 12, \"ok\": true, \"o\":{\"arr\":[100]},"
				+ " \"nums\":[123,45], \"flags\":[true,false,null], \"list\":[\"x\", {\"y\":1}]}");
		assertEquals("a\r\b\f\u00e9", json.getString("name"));
		assertEquals(12, json.getInt("n"));
		assertTrue(json.getBoolean("ok"));
		// Arrays become JSONObjects keyed by index, so the first element of arr is at "0", and
		// numbers read back as text.
		assertEquals("100", json.getJSONObject("o").getJSONObject("arr").getString("0"));
		assertEquals("{0=123, 1=45}", json.getJSONObject("nums").getObjectValuesMap().toString());
		assertEquals("{0=true, 1=false, 2=null}", json.getJSONObject("flags").getObjectValuesMap().toString());
		assertEquals(1, json.getJSONObject("list").getJSONObject("1").getInt("y"));
		util.logJSONObject(json);

		json = util.parseJSON("{\"outer\": {\"path\": \"C:\\\\new\\\\data\", \"quote\": \"say \\\"hi\\\", ok\", \"tab\": \"a\\tb\"},"
				+ " \"path\": \"C:\\\\new\\\\data\"}", true);
		// The JSON holds C:\\new\\data. Each escaped backslash must decode to one backslash rather
		// than pairing with the following n as a newline escape.
		assertEquals("C:\\new\\data", json.getString("path"));
		assertEquals("{path=C:\\new\\data, quote=say \"hi\", ok, tab=a\tb}",
				json.getJSONObject("outer").getObjectValuesMap().toString());
		json = util.parseJSON("{\"rows\": [{\"dir\": \"x\\\\tmp\"}]}");
		// Inside an array of objects, \\t must stay a backslash followed by t rather than become a
		// tab.
		assertEquals("x\\tmp", json.getJSONObject("rows").getJSONObject("0").getString("dir"));
		// A closing brace inside a string value must not end the nested object early.
		json = util.parseJSON("{\"o\": {\"t\": \"a}b\", \"u\": \"2\"}, \"n\": \"1\"}", true);
		// The key set is expected to print in the order n, o, not in the order the keys were
		// written.
		assertEquals("[n, o]", json.getObjectValuesMap().keySet().toString());
		assertEquals("{t=a}b, u=2}", json.getJSONObject("o").getObjectValuesMap().toString());
		assertEquals("1", json.getString("n"));
	}
}
