package com.garvotra.util.generalutility.forms;

import com.garvotra.common.HTTPParameter;
import com.garvotra.util.GeneralUtility;

import org.intellij.lang.annotations.Language;

/**
 * Button is a subclass of Input that encapsulates the information unique to HTML button Inputs. These can be any of the following types: BUTTON, SUBMIT, and RESET.
 * A button is only submitted with the form values if it has a name.
 */
public class Button extends Input 
{
	/**
	 * The tag text is matched for name and value only, so BUTTON, SUBMIT and RESET inputs all
	 * build the same object.
	 */
	public Button(GeneralUtility parentUtility, @Language("HTML") String inputTagContents) 
	{
		util = parentUtility;
		name = FormUtility.extractAttribute("name", inputTagContents);
		value = FormUtility.extractAttribute("value", inputTagContents);
	}
	
	@Override
	public HTTPParameter convertToHTTPParameter(int index) 
	{
		// A button with no name yields null, and Form then leaves it out without using up an
		// index.
		HTTPParameter parameter = null;
		if (name != null)
		{
			parameter = new HTTPParameter(name, value == null ? "" : value, index);
		}
		return parameter;
	}
}
