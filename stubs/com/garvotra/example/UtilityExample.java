/*
 * Example that plays the scraping engine's part: it makes a session on the engine stand-in and
 * then does what a scraping script does with the library.
 */
package com.garvotra.example;

import com.garvotra.common.DataRecord;
import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.scraper.ScrapingSession;
import com.garvotra.util.GeneralUtility;
import com.garvotra.util.generalutility.parsing.JSONObject;

public class UtilityExample {
	public static void main(String[] args) {
		ScrapingSession session = new ScrapingSession("Example");
		GeneralUtility util = new GeneralUtility(session);

		System.out.println("Phone: " + util.formatPhone("(801) 555-1234 ext. 56"));
		System.out.println("Number: " + util.formatNumber("1.5m"));
		System.out.println("Dollars: " + util.formatDollarAmount("$1,234.5"));
		System.out.println("Zip: " + util.formatZipcode("841011234"));
		System.out.println("Option value: " + util.getOptionValue(
				"<option value=\"ut\">Utah</option><option value=\"nv\">Nevada</option>", "nevada"));

		JSONObject json = util.parseJSON("{\"name\": \"Widget\", \"sizes\": [10, 12]}");
		System.out.println("JSON name: " + json.getString("name") + ", second size: "
				+ json.getJSONObject("sizes").getString("1"));

		ScrapeableFile page = new ScrapeableFile("Search", "http://example.test/search",
				"HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n<html>Results</html>");
		System.out.println("Content-Type: " + util.getHTTPHeader(page, "Content-Type"));

		DataRecord record = new DataRecord();
		record.put("CITY", "  Salt  Lake City ");
		util.setSessionVariablesFromDataRecord(util.tidyDataRecord(record));
		System.out.println("CITY session variable: \"" + session.getVariable("CITY") + "\"");
	}
}
