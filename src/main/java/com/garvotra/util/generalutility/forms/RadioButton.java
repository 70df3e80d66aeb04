/*
 * Parses a radio input's attribute text into its name, value and checked state, and turns the
 * button into an HTTP parameter only when it is checked; otherwise it returns null, which Form
 * skips without using up an index.
 */
package com.garvotra.util.generalutility.forms;

import com.garvotra.common.HTTPParameter;
import com.garvotra.util.GeneralUtility;

import org.intellij.lang.annotations.Language;

public class RadioButton extends Input 
{
	/**
	 * Found as in CheckBox, by " selected" or " checked", in any case, with a leading space.
	 */
	private boolean checked;
	
	public RadioButton(GeneralUtility parentUtility, @Language("HTML") String inputTagContents) 
	{
		util = parentUtility;
		name = FormUtility.extractAttribute("name", inputTagContents);
		value = FormUtility.extractAttribute("value", inputTagContents);
		checked = inputTagContents.toLowerCase().contains(" selected") || inputTagContents.toLowerCase().contains(" checked");
	}
	
	@Override
	public HTTPParameter convertToHTTPParameter(int index) 
	{
		HTTPParameter parameter = null;
		if (this.checked)
		{
			// A checked button with no value attribute submits "on".
			parameter = new HTTPParameter(name, value == null ? "on" : value, index);
		}
		return parameter;
	}

	//Accessors
	public void setChecked(boolean checked) 
	{
		this.checked = checked;
	}
	public boolean getChecked() 
	{
		return checked;
	}
}
