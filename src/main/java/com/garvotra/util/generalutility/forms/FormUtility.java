package com.garvotra.util.generalutility.forms;

import com.garvotra.util.ScrapingUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.intellij.lang.annotations.Language;

public class FormUtility 
{
	@Language("RegExp")
	public static final String HTML_WHITE_SPACE_REGEX = "\\s*";
	@Language("RegExp")
	public static final String QUOTE = "'|\"";

	private FormUtility()
	{

	}
	
	/**
	 * Returns the first quoted value of the attribute with HTML entities converted, or null if
	 * absent or unquoted.
	 */
	@Language("HTML")
	public static String extractAttribute(@Language("RegExp") String attributeName, @Language("HTML") String tag)
	{
		String result = null;
		if (attributeName != null)
		{
			// The name is put into the pattern as a regex that no letter, digit or '-' may precede,
			// so "name" does not match inside "data-name"; the closing quote must match the opening
			// one.
			Pattern attribPattern = Pattern.compile("(?i)(?<![\\w-])" + attributeName + HTML_WHITE_SPACE_REGEX + "=" + HTML_WHITE_SPACE_REGEX + "(" + QUOTE + ")(.*?)\\1");
			Matcher matcher = attribPattern.matcher(tag);
			if (matcher.find())
			{
				ScrapingUtil scrapingUtil = new ScrapingUtil(null);
				result = scrapingUtil.convertHTMLEntities(matcher.group(2));
			}
		}
		return result;
	}
}
