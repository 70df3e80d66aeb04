/*
 * Tests the HTML helpers of GeneralUtility. It reads radio and option sets into DataSets and
 * parses a form, copying its fields into a ScrapeableFile's URL and POST data. It also reads
 * ASP.NET hidden values and finds whole tag containers, counting nesting.
 */
package com.garvotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvotra.common.DataRecord;
import com.garvotra.common.DataSet;
import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.scraper.ScrapingSession;
import com.garvotra.util.generalutility.forms.Form;

import org.junit.Test;

public class HtmlTest {
	private final GeneralUtility util = new GeneralUtility(new ScrapingSession("Html"));

	@Test
	public void readsRadioAndOptionSets() {
		// Radios are matched by their exact name, $ characters included. Each radio becomes a
		// record whose SELECTED is true only when its tag has checked.
		DataSet radios = util.getRadioButtonSet("<input type=\"radio\" name=\"ctl00$Main$rbl\" value=\"a\">"
				+ "<input type=\"radio\" name=\"ctl00$Main$rbl\" value=\"b\" checked>", "ctl00$Main$rbl");
		assertEquals(2, radios.getNumDataRecords());
		assertEquals(false, radios.getDataRecord(0).get("SELECTED"));
		assertEquals(true, radios.getDataRecord(1).get("SELECTED"));

		DataSet options = util.getOptionSet("<option value=\"1\">One</option><option value=\"3\" selected>Three</option>");
		assertEquals(false, options.getDataRecord(0).get("SELECTED"));
		assertEquals(true, options.getDataRecord(1).get("SELECTED"));
		// With the true flag, the search "three" matches the option text "Three", and the option's
		// value "3" is returned.
		assertEquals("3", util.getOptionValue("<option value=\"3\">Three</option>", "three", true));
	}

	@Test
	public void submitsFormWithSelectedOption() {
		ScrapeableFile file = new ScrapeableFile("Search", "http://example.com/a/page.html", null);
		Form form = util.getForm(file, "<form action=\"find.php\" method=\"post\">"
				+ "<select name=\"state\"><option value=\"1\">One</option><option value=\"3\" selected>Three</option></select>"
				+ "<input type=\"text\" name=\"q\" value=\"x\"></form>");
		// setValue replaces the parsed value "x"; the select submits its selected option, 3.
		form.setValue("q", "shoes");
		util.setScrapeableFileParametersFromForm(file, form);
		assertEquals("http://example.com/a/find.php", file.getCurrentURL());
		// Fields are submitted in document order, the select before the text input.
		assertEquals("state=3&q=shoes", file.getCurrentPOSTData());
	}

	@Test
	public void submitsFieldsAsABrowserDoes() {
		ScrapeableFile file = new ScrapeableFile("Search", "http://example.com/", null);
		// The data-name attribute comes before name in the tag, and the parser must not take it
		// for the field's name.
		Form form = util.getForm(file, "<form action=\"find\"><input type=\"text\" data-name=\"d\" name=\"q\" value=\"x\">"
				+ "<input type=\"radio\" name=\"r\" value=\"v\" CHECKED><input type=\"checkbox\" name=\"c\" checked>"
				+ "<input type=\"submit\" name=\"go\" value=\"Go\"><input type=\"submit\" name=\"del\" value=\"Delete\">"
				+ "<input type=\"reset\" name=\"rs\" value=\"R\"><input type=\"button\" name=\"b\" value=\"B\">"
				+ "<textarea name=\"t\">a &amp; b</textarea></form>");
		// A form without a method attribute defaults to GET.
		assertEquals("GET", form.getMethod());
		form.setMethod("POST");
		util.setScrapeableFileParametersFromForm(file, form);
		// Fields are expected to submit as a browser sends them. The checked radio sends its
		// value, a checkbox with no value sends "on", and only the first submit button is
		// included, while reset and plain buttons are skipped. Textarea text is decoded (&amp;
		// becomes &), and the expected string shows that values are not URL-encoded.
		assertEquals("q=x&r=v&c=on&go=Go&t=a & b", file.getCurrentPOSTData());
	}

	@Test
	public void findsFormFieldsSpanningLines() {
		ScrapeableFile file = new ScrapeableFile("Search", "http://example.com/", null);
		// Tags broken across lines, and a textarea holding a newline, must still be found. A
		// select with no selected option submits its first option, 1.
		Form form = util.getForm(file, "<form method=\"post\">\n<select\n name=\"s\"><option value=\"1\">One</option>\n</select>\n"
				+ "<input type=\"hidden\"\n name=\"h\" value=\"2\">\n<textarea name=\"t\">line1\nline2</textarea></form>");
		util.setScrapeableFileParametersFromForm(file, form);
		assertEquals("s=1&h=2&t=line1\nline2", file.getCurrentPOSTData());
	}

	@Test
	public void readsASPXValues() {
		// The view state comes from a hidden input tag, and the event validation from a
		// pipe-delimited hiddenField entry.
		DataRecord values = util.getASPXValues("<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"abc\" />"
				+ "|hiddenField|__EVENTVALIDATION|xyz|");
		assertEquals("abc", values.get("ASPX_VIEWSTATE"));
		assertEquals("xyz", values.get("ASPX_EVENTVALIDATION"));
		// A value absent from the text comes back as an empty string, while null input returns
		// null.
		assertEquals("", values.get("ASPX_EVENTTARGET"));
		assertNull(util.getASPXValues(null));
	}

	@Test
	public void findsNestedContainers() {
		String html = "<div id=a><div>inner</div>tail</div><div>next</div>";
		// The inner div must not end the match: nesting is counted, so the outer div runs to its
		// own closing tag.
		assertEquals("<div id=a><div>inner</div>tail</div>", util.getContainerString(html, "div"));
		// The third argument is the index to start searching from.
		assertEquals("<div>next</div>", util.getContainerString(html, "div", html.indexOf("<div>next")));
		assertNull(util.getContainerString(html, "span"));
	}
}
