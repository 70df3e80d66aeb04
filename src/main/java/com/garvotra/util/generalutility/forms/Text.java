package com.garvotra.util.generalutility.forms;

import com.garvotra.common.HTTPParameter;
import com.garvotra.util.GeneralUtility;

import org.intellij.lang.annotations.Language;

/**
 * Text is a subclass of Input that encapsulates the information unique to HTML text input types such as text boxes. These can be TEXT, PASSWORD, FILE, and others.
 */
public class Text extends Input
{
	/**
	 * Constructor. Takes in a parent GeneralUtility object and contents of an Input tag.
	 * @param parentUtility The GeneralUtility object
	 * @param inputTagContents Contents of the Input tag; EXCLUDING <input> and </input>
	 */
	public Text(GeneralUtility parentUtility, @Language("HTML") String inputTagContents)
	{
		util = parentUtility;
		name = FormUtility.extractAttribute("name", inputTagContents);
		value = FormUtility.extractAttribute("value", inputTagContents);
	}

	@Override
	public HTTPParameter convertToHTTPParameter(int index) 
	{
		// Never returns null, so every text input, even nameless, becomes a parameter.
		return new HTTPParameter(name == null ? "" : name, value == null ? "" : value, index);
	}
}
