package com.garvotra.util.generalutility.forms;

import com.garvotra.common.HTTPParameter;
import com.garvotra.util.GeneralUtility;

import org.intellij.lang.annotations.Language;

/**
 * Button is a subclass of Input that encapsulates the information unique to HTML button Inputs. These can be any of the following types: BUTTON, SUBMIT, and RESET.
 * A button is only submitted with the form values if it is a SUBMIT button and has a name.
 */
public class Button extends Input 
{
	private boolean submit;

	/**
	 * BUTTON, SUBMIT and RESET inputs all build the same object; only the type decides whether it
	 * is submitted.
	 */
	public Button(GeneralUtility parentUtility, @Language("HTML") String inputTagContents) 
	{
		util = parentUtility;
		name = FormUtility.extractAttribute("name", inputTagContents);
		value = FormUtility.extractAttribute("value", inputTagContents);
		submit = "submit".equalsIgnoreCase(FormUtility.extractAttribute("type", inputTagContents));
	}
	
	@Override
	public HTTPParameter convertToHTTPParameter(int index) 
	{
		// A button with no name, or one that is not a submit button, yields null, and Form then
		// leaves it out without using up an index.
		HTTPParameter parameter = null;
		if (name != null && submit)
		{
			parameter = new HTTPParameter(name, value == null ? "" : value, index);
		}
		return parameter;
	}
}
