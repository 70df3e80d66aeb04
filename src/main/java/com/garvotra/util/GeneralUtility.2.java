package com.garvotra.util;

import com.belronia.MoveTo;
import com.belronia.Moved;
import com.belronia.NotMoved;
import com.garvotra.common.DataRecord;
import com.garvotra.common.DataSet;
import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.scraper.ScrapingSession;
import com.garvotra.util.generalutility.forms.Form;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.intellij.lang.annotations.Language;

/**
=====================
GeneralUtility Class
=====================
<p>
This class provides various methods that are available while scraping
<a href="/help/ScrapeableFile" class="plain">Files</a>. Check the
following descriptions for information on how to use these methods.
</p>
<p>
In the entries within this class, the term &quot;textual content&quot;
refers to the text content of pages downloaded by the URL functions
within the current <a href="/help/ScrapeableFile" class="plain">File</a>.
</p>

@see     DataRecord
@see     ScrapeableFile
 */
public class GeneralUtility {

	/**
	 * The session receives the variables set or cleared from DataRecords.
	 */
	private ScrapingSession session;
	/**
	 * Used only for HTML entity conversion in the professional and enterprise editions.
	 */
	private ScrapingUtil sutil;

	@NotMoved
	public int daysBetweenDates(Date date1, Date date2) {

		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException(
					"Dates cannot be null for finding a number of days between them");
		}

		if (date1.getTime() == date2.getTime()) {
			return 0;
		}

		int days = 0;
		int daysSign = 1;

		GregorianCalendar earlier = new GregorianCalendar();
		GregorianCalendar later = new GregorianCalendar();

		if (date1.before(date2)) {
			earlier.setTime(date1);
			later.setTime(date2);
		} else {
			earlier.setTime(date2);
			later.setTime(date1);
			// The result is negative when date1 is after date2.
			daysSign = -1;
		}

		// Steps one calendar day at a time until earlier reaches or passes later, so any part-day
		// counts as a whole day. For example, two dates one hour apart give 1, and 25 hours apart
		// give 2. Adding DAY_OF_YEAR keeps the wall-clock time across daylight-saving shifts. The
		// cost grows with the gap in days.
		while (earlier.before(later)) {
			days++;
			earlier.add(Calendar.DAY_OF_YEAR, 1);
		}

		return days * daysSign;
	}

	@NotMoved
	public DataRecord getASPXValues(String content) {
		return getASPXValues(content, true);
	}

	@Moved(value = ScrapeableFile.class, removedParameters = "content")
	public DataRecord getASPXValues(String content, boolean onlyStandard) {
		if (content == null) {
			logWarn("No content for getASPXValues (content was null)");
			return null;
		}

		DataRecord record = new DataRecord();

		String startVarName = "ASPX_";

		if (onlyStandard) {
			String[] values =
					new String[] { "VIEWSTATE", "EVENTTARGET", "EVENTVALIDATION", "EVENTARGUMENT" };
			for (String value : values) {
				String varName = startVarName + value;
				Pattern pattern =
						Pattern.compile("[\"']__" + value + "(?i)[\"'][^>]+value=[\"']([^\"']*)[\"']");
				Matcher matcher = pattern.matcher(content);
				// Tries the hidden-input attribute form first, then the "|__NAME|value" pipe form.
				// (?i) applies only after the field name, so the name itself must match in case.
				if (matcher.find()) {
					record.put(varName, matcher.group(1));
				} else {
					pattern = Pattern.compile("\\|__" + value + "\\|([^\\|]*)");
					matcher = pattern.matcher(content);
					if (matcher.find()) {
						record.put(varName, matcher.group(1));
					} else {
						logWarn("No value found for " + value);
						// A standard field that is not found is stored as "", so the record always
						// holds all four ASPX_ keys.
						record.put(varName, "");
					}
				}
			}
		} else {
			Pattern pattern = Pattern.compile("(?i)[\"']__([^\"']*)[\"'][^>]+value=[\"']([^\"']*)[\"']");
			Matcher matcher = pattern.matcher(content);
			while (matcher.find()) {
				record.put(startVarName + matcher.group(1), matcher.group(2));
			}

			pattern = Pattern.compile("\\|__([^\\|]+)\\|([^\\|]*)");
			matcher = pattern.matcher(content);
			while (matcher.find()) {
				// Values from input attributes take precedence over the same name in pipe form.
				if (!record.containsKey(startVarName + matcher.group(1))) {
					record.put(startVarName + matcher.group(1), matcher.group(2));
				}
			}
		}

		// Log the findings.
		int oldLevel = getLogLevel();
		// Forces log level 1 only for this listing; the caller's level is restored afterwards.
		setLogLevel(1);
		logDebug("Found the following .NET ASPX values:");
		logDataRecord(record, false);
		setLogLevel(oldLevel);

		return record;
	}

	@NotMoved("Use the full getRadioButtonSet method, putting null where necessary")
	public DataSet getRadioButtonSet(String buttons, String buttonName) {
		return getRadioButtonSet(buttons, buttonName, (String) null);
	}

	@NotMoved("Use the full getRadioButtonSet method, putting null where necessary")
	public DataSet getRadioButtonSet(String buttons, String buttonName, String ignoreLabel) {
		String[] ignoreLabels;
		if (ignoreLabel == null)
			ignoreLabels = new String[0];
		else {
			ignoreLabels = new String[1];
			ignoreLabels[0] = ignoreLabel;
		}

		return getRadioButtonSet(buttons, buttonName, ignoreLabels);
	}

	@NotMoved("Use the full getRadioButtonSet method, putting null where necessary")
	public DataSet getRadioButtonSet(String buttons, String buttonName, String[] ignoreLabels) {
		Set<String> badLabels = new HashSet<>();

		if (ignoreLabels != null) {
			Collections.addAll(badLabels, ignoreLabels);
		}

		return getRadioButtonSet(buttons, buttonName, badLabels, true);
	}

	@NotMoved("Use the full getRadioButtonSet method, putting null where necessary")
	public DataSet getRadioButtonSet(String buttons, String buttonName, Set<String> ignoreLabels) {
		return getRadioButtonSet(buttons, buttonName, ignoreLabels, true);
	}

	@MoveTo(ScrapingUtil.class)
	public DataSet getRadioButtonSet(String buttons, String buttonName, Set ignoreLabels,
			boolean tidyRecords) {

		// Null input is treated as "", giving an empty DataSet.
		if (buttons == null) {
			buttons = "";
		}

		DataSet results = new DataSet();

		String quote = "['\"]?";
		String insideQuote = "[^'\"]*";
		String htmlWhite = "[\\s\\n\\t]*";

		String regex = "(?i)<input([^>]*name" + htmlWhite + "=" + htmlWhite + quote + buttonName
				+ quote + "[^>]*)>";
		String valueRegex =
				"(?i)value" + htmlWhite + "=" + htmlWhite + quote + "(" + insideQuote + ")" + quote;
		String idRegex =
				"(?i)id" + htmlWhite + "=" + htmlWhite + quote + "(" + insideQuote + ")" + quote;
		String selectedRegex =
				"(?i)checked" + htmlWhite + "=" + htmlWhite + quote + "(" + insideQuote + ")" + quote;

		Pattern buttonPattern = Pattern.compile(regex);
		Pattern valuePattern = Pattern.compile(valueRegex);
		Pattern selectedPattern = Pattern.compile(selectedRegex);
		Pattern idPattern = Pattern.compile(idRegex);

		Matcher matcher = buttonPattern.matcher(buttons);

		String buttonParams;
		String text;
		String value;
		String id;
		boolean selected;
		while (matcher.find()) {

			buttonParams = matcher.group(1);
			text = null;
			// VALUE defaults to "" and TEXT and ID to null when the attribute or label is absent.
			value = "";
			id = null;
			selected = false;

			Matcher valueMatcher = valuePattern.matcher(buttonParams);
			Matcher selectedMatcher = selectedPattern.matcher(buttonParams);
			Matcher idMatcher = idPattern.matcher(buttonParams);

			DataRecord match = new DataRecord();

			if (valueMatcher.find()) {
				value = valueMatcher.group(1);
			}

			if (selectedMatcher.find()) {
				selected = true;
			}

			// A label is looked up only through the button's id, using the first <label for=...>
			// in the whole input. Buttons without an id keep TEXT null and are never filtered by
			// ignoreLabels.
			if (idMatcher.find()) {
				id = idMatcher.group(1);

				String labelRegex = "(?i)<label [^>]*for" + htmlWhite + "=" + htmlWhite + quote + "("
						+ id + ")" + quote + "[^>]*>(.*?)</label>";
				Matcher labelMatcher = Pattern.compile(labelRegex).matcher(buttons);
				if (labelMatcher.find()) {
					boolean suppression = isSuppressed(1);
					// Mutes tidyString's debug output for this call and then restores the previous
					// suppression state.
					suppressMessageType(1, true);
					text = tidyRecords ? tidyString(labelMatcher.group(2)) : labelMatcher.group(2);
					suppressMessageType(1, suppression);
				}

				if (ignoreLabels != null && ignoreLabels.contains(text)) {
					continue;
				}
			}

			match.put("TEXT", text);
			match.put("VALUE", value);
			match.put("SELECTED", selected);
			match.put("ID", id);

			int level = getLogLevel();
			setLogLevel(1);
			log("Found radio button match:");
			logDataRecord(match);
			setLogLevel(level);

			results.addDataRecord(match);
		}

		return results;
	}

	@NotMoved("Use the full getOptionSet method, putting null where necessary")
	public DataSet getOptionSet(String options) {
		return getOptionSet(options, (Set) null);
	}

	@NotMoved("Use the full getOptionSet method, putting null where necessary")
	public DataSet getOptionSet(String options, String... ignoreLabels) {
		return getOptionSet(options, ignoreLabels, true);
	}

	@NotMoved("Use the full getOptionSet method, putting null where necessary")
	public DataSet getOptionSet(String options, Set ignoreLabels) {
		return getOptionSet(options, ignoreLabels, true);
	}

	@NotMoved("Use the full getOptionSet method, putting null where necessary")
	public DataSet getOptionSet(String options, String ignoreLabel) {
		return getOptionSet(options, ignoreLabel, true);
	}

	@NotMoved("Use the full getOptionSet method, putting null where necessary")
	public DataSet getOptionSet(String options, boolean tidyRecords) {
		return getOptionSet(options, (String) null, tidyRecords);
	}

	@Moved(ScrapingUtil.class)
	public DataSet getOptionSet(String options, String ignoreLabel, boolean tidyRecords) {
		// A null ignoreLabel becomes a one-element array holding null. The array overload drops
		// nulls, which leaves an empty filter set.
		String[] ignoreLabels = new String[1];
		ignoreLabels[0] = ignoreLabel;

		return getOptionSet(options, ignoreLabels, tidyRecords);
	}

	@Moved(ScrapingUtil.class)
	public DataSet getOptionSet(String options, String[] ignoreLabels, boolean tidyRecords) {
		if (ignoreLabels != null) {
			Set<String> badLabels = new HashSet<>();
			for (String ignoreLabel : ignoreLabels) {
				if (ignoreLabel != null) {
					badLabels.add(ignoreLabel);
				}
			}

			return getOptionSet(options, badLabels, tidyRecords);
		} else {
			return getOptionSet(options, (Set) null, tidyRecords);
		}
	}

	@Moved(ScrapingUtil.class)
	public DataSet getOptionSet(String options, Set ignoreLabels, boolean tidyRecords) {

		// Null input is treated as "", giving an empty DataSet.
		if (options == null) {
			options = "";
		}

		DataSet results = new DataSet();

		String quote = "['\"]?";
		String insideQuote = "[^'\"]*";
		String htmlWhite = "[\\s\\n\\t]*";

		String regex = "(?i)<option([^>]*)>(.*?)</option>";
		String valueRegex =
				"(?i)value" + htmlWhite + "=" + htmlWhite + quote + "(" + insideQuote + ")" + quote;
		String selectedRegex =
				"(?i)selected" + htmlWhite + "=" + htmlWhite + quote + "(" + insideQuote + ")" + quote;

		Pattern optionPattern = Pattern.compile(regex);
		Pattern valuePattern = Pattern.compile(valueRegex);
		Pattern selectedPattern = Pattern.compile(selectedRegex);

		Matcher matcher = optionPattern.matcher(options);

		String optionParams;
		String text;
		String value;
		boolean selected;
		while (matcher.find()) {

			optionParams = matcher.group(1);

			boolean suppression = isSuppressed(1);
			suppressMessageType(1, true);
			text = tidyRecords ? tidyString(matcher.group(2)) : matcher.group(2);
			suppressMessageType(1, suppression);

			value = "";
			selected = false;

			// Filtering compares the tidied text when tidyRecords is true, so ignore labels must
			// match the tidied form.
			if (ignoreLabels != null && ignoreLabels.contains(text)) {
				continue;
			}

			Matcher valueMatcher = valuePattern.matcher(optionParams);
			Matcher selectedMatcher = selectedPattern.matcher(optionParams);

			DataRecord match = new DataRecord();

			if (valueMatcher.find()) {
				value = valueMatcher.group(1);
			}

			if (selectedMatcher.find()) {
				selected = true;
			}

			match.put("TEXT", text);
			match.put("VALUE", value);
			match.put("SELECTED", selected);

			int level = getLogLevel();
			setLogLevel(1);
			log("Found option match:");
			logDataRecord(match);
			setLogLevel(level);

			results.addDataRecord(match);
		}

		return results;
	}

	@NotMoved
	public String getOptionValue(String options, String optionText) {
		return getOptionValue(options, optionText, true);
	}

	@NotMoved
	public String getOptionValue(String options, String optionText, boolean ignoreCase) {
		String value = null;
		DataSet optionSet = getOptionSet(options);
		String name;

		// The first option whose text matches wins. An exact match is tried before the
		// case-insensitive one. Null is returned when nothing matches.
		for (int i = 0; i < optionSet.getNumDataRecords() && value == null; i++) {
			DataRecord current = optionSet.getDataRecord(i);
			name = (String) current.get("TEXT");

			if (name.equals(optionText) || (ignoreCase && name.equalsIgnoreCase(optionText))) {
				value = (String) current.get("VALUE");
			}
		}

		if (value == null) {
			logWarn("No matching option value for text: " + optionText);
			logDebug("Options text was: " + options);
		}

		return value;
	}

	@MoveTo(ScrapeableFile.class)
	public Form getForm(ScrapeableFile scrapeableFile, @Language("HTML") String formText) {

		return new Form(this, scrapeableFile, formText);
	}

	@MoveTo(ScrapeableFile.class)
	public void setScrapeableFileParametersFromForm(ScrapeableFile scrapeableFile, Form form) {

		// Both arguments are required; a null one throws instead of leaving the file's parameters
		// partly set.
		if (scrapeableFile == null) {
			throw new IllegalArgumentException("Scrapeable File cannot be null");
		}

		if (form == null) {
			throw new IllegalArgumentException("Form cannot be null");
		}

		form.setScrapeableFileParameters(scrapeableFile);
	}

	@NotMoved("Use full version")
	public void clearSessionVariablesFromDataRecord(DataRecord record) {
		clearSessionVariablesFromDataRecord(record, true);
	}

	@Moved(value = ScrapingSession.class,
			name = "removeSessionVariablesInMap",
			note = "Convert to take any map")
	public void clearSessionVariablesFromDataRecord(DataRecord record, boolean ignoreLowerCase) {
		// The "DATARECORD" key is always skipped. With ignoreLowerCase, only String keys that
		// toUpperCase leaves unchanged are cleared. Non-String keys are always cleared, under
		// their string form.
		for (Object key : record.keySet()) {
			if (key.equals("DATARECORD")) {
				continue;
			}

			if (ignoreLowerCase && key instanceof String) {
				String temp = "" + key;

				if (temp.toUpperCase().equals(key)) {
					session.setVariable((String) key, null);
					logDebug("Cleared session variable \"" + key + "\"");
				}
			} else {
				session.setVariable("" + key, null);
				logDebug("Cleared session variable \"" + key + "\"");
			}
		}
	}

	@NotMoved("Use full version")
	public void setSessionVariablesFromDataRecord(DataRecord record) {
		setSessionVariablesFromDataRecord(record, true);
	}

	@Moved(value = ScrapingSession.class,
			name = "setSessionVariablesFromMap",
			note = "Convert to take any map")
	public void setSessionVariablesFromDataRecord(DataRecord record, boolean ignoreLowerCase) {
		// Same key rules as clearSessionVariablesFromDataRecord: "DATARECORD" is skipped, and with
		// ignoreLowerCase only upper-case String keys are copied.
		for (Object key : record.keySet()) {
			if (key.equals("DATARECORD")) {
				continue;
			}

			if (ignoreLowerCase && key instanceof String) {
				String temp = "" + key;

				if (temp.toUpperCase().equals(temp)) {
					session.setVariable("" + key, record.get(key));
					logDebug("Set session variable \"" + key + "\" to value \"" + record.get(key) + "\"");
				}
			} else {
				session.setVariable("" + key, record.get(key));
				logDebug("Set session variable \"" + key + "\" to value \"" + record.get(key) + "\"");
			}
		}
	}

	@Moved(value = ScrapingUtil.class,
			note =
					"Slightly modified in SS version to return a new record rather than overwriting the old one. Also added a parameter")
	public DataRecord mergeDataRecords(DataRecord main, DataRecord secondary) {
		return mergeDataRecords(main, secondary, true, true);
	}

	@NotMoved("Went with a less complex version")
	public DataRecord mergeDataRecords(DataRecord main, DataRecord secondary, boolean overwrite) {
		return mergeDataRecords(main, secondary, overwrite, true);
	}

	/**
	 * Mutates and returns main. A null main gives null, and a null secondary returns main
	 * unchanged.
	 */
	@NotMoved("Went with a less complex version")
	public DataRecord mergeDataRecords(DataRecord main, DataRecord secondary, boolean overwrite,
			boolean overwriteEmptyString) {
		if (main == null) {
			return null;
		} else if (secondary == null) {
			return main;
		}

		Object nextKey;
		Object existingValue;
		Object nextValue;

		for (Object secondaryKey : secondary.keySet()) {
			nextKey = secondaryKey;

			if (overwrite) {
				// A null value in secondary overwrites main's value with null.
				main.put(nextKey, secondary.get(nextKey));
			} else {
				// Without overwrite, a key is filled only when main has no value or a null value
				// for it. With overwriteEmptyString, a "" value is also replaced.
				nextValue = main.get(nextKey);

				if (nextValue == null) {
					main.put(nextKey, secondary.get(nextKey));
				} else if (overwriteEmptyString) {
					existingValue = nextValue;

					if (existingValue.equals("")) {
						main.put(nextKey, secondary.get(nextKey));
					}
				}
			}
		}

		return main;
	}

	// Un-escapes JSON text: each backslash is dropped, and the escapes \n
	// and \t become a newline and a tab.
	public String unescapeJSON(String text) {
		String result = null;

		if (text != null) {
			result = "";

			char c;
			boolean wasBackslash = false;
			for (int i = 0; i < text.length(); i++) {
				c = text.charAt(i);
				if (wasBackslash) {
					wasBackslash = false;
					if (c == 'n') {
						result += '\n';
					} else if (c == 't') {
						result += '\t';
					} else {
						result += c;
					}
				} else {
					if (c == '\\') {
						wasBackslash = true;
					} else {
						result += c;
					}
				}
			}
		}

		logDebug("Unescaped JSON from");
		logDebug(text);
		logDebug("-----TO-----");
		logDebug(result);

		return result;
	}

	@Moved(value = ScrapingUtil.class, note = "Added as a static method")
	public String tidyString(String value) {
		return tidyString(null, value);
	}

	// Default flags: everything except newline removal (0x40) and empty string to null (0x100)
	@Moved(ScrapingUtil.class)
	public String tidyString(ScrapeableFile scrapeableFile, String value) {
		// 2147483327 is 0x7FFFFFFF minus 0x40 (64) and 0x100 (256): 2147483647 - 320.
		return tidyString(scrapeableFile, value, 2147483327);
	}

	@Moved(value = ScrapingUtil.class, note = "Added as a static method")
	public String tidyString(String value, int flags) {
		return tidyString(null, value, flags);
	}

	@Moved(value = ScrapingUtil.class, note = "Added as a static method")
	public String tidyString(ScrapeableFile scrapeableFile, String value, int flags) {
		if (value == null) {
			return null;
		} else {
			String updated = value;

			logDebug("Running tidyString on String: " + updated);

			// "null" literal to null
			if ((flags & 2) != 0) {
				if (updated.equalsIgnoreCase("null")) {
					logDebug("Tidied String to: null literal");
					return null;
				}
			}
			// Hyperlinks to "text (link)"
			if ((flags & 4) != 0) {
				Pattern linkMatcher = Pattern.compile("(?i)<a [^>]*href=['\"]([^'\"]*)['\"][^>]*>(.*?)</a>");
				Matcher matcher = linkMatcher.matcher(updated);
				String begin;
				String end;
				String link;
				String text;
				int linkCount = 0;
				while (matcher.find()) {
					linkCount++;
					begin = updated.substring(0, matcher.start());
					end = updated.substring(matcher.end());
					link = matcher.group(1);
					text = matcher.group(2);

					// Relative hrefs are resolved only outside the basic edition and only when a
					// file is given.
					if (!isBasicEdition() && scrapeableFile != null) {
						link = scrapeableFile.resolveRelativeURL(link);
					}

					updated = begin + text + " (" + link + ")" + end;
					// The string is rebuilt after each replacement, so matching restarts on the
					// new text; earlier positions are no longer valid.
					matcher = linkMatcher.matcher(updated);
				}
			}
			// Strip HTML tags
			if ((flags & 8) != 0) {
				updated = updated.replaceAll("(?i)<br ?/?>", "\n");
				updated = updated.replaceAll("(?i)<li>", "\n - ");
				updated = updated.replaceAll("(?i)</((ol)|(ul)|(p)|(div))>", "\n");
				updated = updated.replaceAll("<!--.*?-->", "");
				updated = updated.replaceAll("<[^>]*>", "");
			}
			// Remove surrounding quotes
			if ((flags & 0x10) != 0) {
				if (updated.length() > 1) {
					if ((updated.startsWith("\"") && updated.endsWith("\""))
							|| (updated.startsWith("'") && updated.endsWith("'"))) {
						updated = updated.substring(1, updated.length() - 1);
					}
				}
			}
			// Unescape HTML entities
			if ((flags & 0x20) != 0) {
				// Professional and enterprise editions use sutil for entity conversion; other
				// editions use the commons-lang fallback.
				if (isProfessionalEdition() || isEnterpriseEdition()) {
					updated = sutil.convertHTMLEntities(updated);
				} else {
					// &apos; is not among the HTML 4 entities, so it is replaced separately.
					updated = StringEscapeUtils.unescapeHtml(updated);
					updated = updated.replaceAll("(?i)&apos;", "'");
				}
			}
			// \r, \n and runs of them first become one \n, then each \n becomes a space, so a
			// blank line leaves a single space.
			if ((flags & 0x40) != 0) {
				updated = updated.replaceAll("[\r\n]+", "\n"); // Replace \r or combos
																											// of \r and \n with
																											// a single \n
				updated = updated.replaceAll("\n", " "); // Replace newlines with spaces
			}
			// Collapse whitespace
			if ((flags & 0x80) != 0) {
				// Collapses runs of spaces and tabs to one space, and drops a space just before a
				// newline. Newlines themselves are kept.
				updated = updated.replaceAll("[ \t]+", " ");
				updated = updated.replaceAll(" \n", "\n");
			}
			// Trim
			if ((flags & 1) != 0) {
				updated = updated.trim();
			}
			// Empty string to null
			if ((flags & 0x100) != 0) {
				if (updated.equals("")) {
					updated = null;
				}
			}

			logDebug("Tidied String to: " + (updated == null ? "null literal" : updated));

			return updated;
		}
	}

	@Moved(ScrapingUtil.class)
	public DataRecord tidyDataRecord(DataRecord record) {
		return tidyDataRecord(record, true);
	}

	@Moved(ScrapingUtil.class)
	public DataRecord tidyDataRecord(DataRecord record, boolean ignoreLowerCase) {
		return tidyDataRecord(null, record, ignoreLowerCase);
	}

	@Moved(ScrapingUtil.class)
	public DataRecord tidyDataRecord(DataRecord record, int flags) {
		return tidyDataRecord(record, flags, true);
	}

	@Moved(ScrapingUtil.class)
	public DataRecord tidyDataRecord(DataRecord record, int flags, boolean ignoreLowerCase) {
		return tidyDataRecord(null, record, flags, ignoreLowerCase);
	}

	@Moved(ScrapingUtil.class)
	public DataRecord tidyDataRecord(ScrapeableFile scrapeableFile, DataRecord record) {
		return tidyDataRecord(scrapeableFile, record, true);
	}

	// Default flags: everything except newline removal (0x40)
	@Moved(ScrapingUtil.class)
	public DataRecord tidyDataRecord(ScrapeableFile scrapeableFile, DataRecord record,
			boolean ignoreLowerCase) {
		// 2147483583 is 0x7FFFFFFF minus 0x40: 2147483647 - 64. Unlike the single-string default,
		// empty-string-to-null (0x100) stays on.
		return tidyDataRecord(scrapeableFile, record, 2147483583,
				ignoreLowerCase);
	}

	@Moved(ScrapingUtil.class)
	public DataRecord tidyDataRecord(ScrapeableFile scrapeableFile, DataRecord record, int flags) {
		return tidyDataRecord(scrapeableFile, record, flags, true);
	}
}
