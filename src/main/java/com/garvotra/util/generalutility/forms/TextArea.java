package com.garvotra.util.generalutility.forms;

import com.garvotra.common.HTTPParameter;
import com.garvotra.util.GeneralUtility;
import com.garvotra.util.ScrapingUtil;

import org.intellij.lang.annotations.Language;

/**
 * TextArea is a subclass of Input that encapsulates the information unique to HTML text areas inputs.
 */
public class TextArea extends Input 
{

	/**
	 * Constructor. Takes in a parent GeneralUtility object, the contents of the "textarea" tag.
	 * The "value" or a TextArea is the portion of HTML between the <textarea></textarea> tags.
	 * @param parentUtility The GeneralUtility object
	 * @param textAreaTagContents Contents of the textarea tag
	 * @param textAreaInnerHTML The HTML between the textarea tags
	 */
	public TextArea(GeneralUtility parentUtility, @Language("HTML") String textAreaTagContents, @Language("HTML") String textAreaInnerHTML) 
	{
		// The inner HTML is taken as the value with its HTML entities converted, as in attribute
		// values.
		util = parentUtility;
		name = FormUtility.extractAttribute("name", textAreaTagContents);
		value = new ScrapingUtil(null).convertHTMLEntities(textAreaInnerHTML);
	}
	
	@Override
	public HTTPParameter convertToHTTPParameter(int index) 
	{
		// Never returns null, so every textarea is submitted, with an empty key when unnamed.
		return new HTTPParameter(name == null ? "" : name, value == null ? "" : value, index);
	}
}
