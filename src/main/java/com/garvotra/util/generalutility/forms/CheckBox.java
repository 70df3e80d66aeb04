package com.garvotra.util.generalutility.forms;

import com.garvotra.common.HTTPParameter;
import com.garvotra.util.GeneralUtility;

import org.intellij.lang.annotations.Language;

/**
 * CheckBox is a subclass of Input that encapsulates the information unique to HTML check box input types.
 */
public class CheckBox extends Input 
{
	/**
	 * Set when the tag text contains " selected" or " checked", in any case, with a leading space,
	 * so an attribute written first with no space before it is not seen.
	 */
	private boolean checked;
	
	public CheckBox(GeneralUtility parentUtility, @Language("HTML") String inputTagContents) 
	{
		util = parentUtility;
		name = FormUtility.extractAttribute("name", inputTagContents);
		value = FormUtility.extractAttribute("value", inputTagContents);
		checked = inputTagContents.toLowerCase().contains(" selected") || inputTagContents.toLowerCase().contains(" checked");
	}
	
	@Override
	public HTTPParameter convertToHTTPParameter(int index) 
	{
		// An unchecked box yields null, so Form skips it; a checked box with no value attribute
		// submits "on", as a browser does.
		HTTPParameter parameter = null;
		if (this.checked)
		{
			parameter = new HTTPParameter(name, value == null ? "on" : value, index);
		}
		return parameter;
	}

	//Accessors
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean getChecked() {
		return checked;
	}
}
