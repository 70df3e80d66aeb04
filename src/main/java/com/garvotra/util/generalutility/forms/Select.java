package com.garvotra.util.generalutility.forms;

import com.garvotra.common.DataRecord;
import com.garvotra.common.DataSet;
import com.garvotra.common.HTTPParameter;
import com.garvotra.util.GeneralUtility;

import org.intellij.lang.annotations.Language;

/**
 * Select is a subclass of Input that encapsulates the information unique to HTML select values for select boxes.
 */
public class Select extends Input
{
	/**
	 * Constructor. Takes in a parent GeneralUtility object, the contents of a Select tag and the HTML of the Select box.
	 * This HTML is used to parse out the options in the select box and their values.
	 * @param parentUtility The GeneralUtility object
	 * @param selectTagContents Contents of the Select tag; EXCLUDING <select> and </select>
	 * @param selectInnerHTML The inner HTML of the select tag, aka the <option></option> tags that represent the displayable options that a select box has.
	 */
	public Select(GeneralUtility parentUtility, @Language("HTML") String selectTagContents, @Language("HTML") String selectInnerHTML)
	{
		util = parentUtility;
		name = FormUtility.extractAttribute("name", selectTagContents);
		value = null; //Will be overwritten if a SELECTED option is found
		//Read the options in the select box with debug messages suppressed
		boolean debugSuppression = util.isSuppressed(GeneralUtility.LOG_DEBUG);
		util.suppressMessageType(GeneralUtility.LOG_DEBUG, true);
		DataSet optionSet = util.getOptionSet(selectInnerHTML);
		util.suppressMessageType(GeneralUtility.LOG_DEBUG, debugSuppression);
		// The first option flagged SELECTED wins; the loop stops once value is non-null.
		for (int i = 0; i < optionSet.getNumDataRecords() && value == null; i++)
		{
			DataRecord next = optionSet.getDataRecord(i);
			if ((Boolean)next.get("SELECTED"))
			{
				value = (String)next.get("VALUE");
			}
		}
		// With no selected option the first option's value is used, as a browser submits; with no
		// options the value stays null and an empty string is sent.
		if (value == null && optionSet.getNumDataRecords() > 0)
		{
			value = (String)optionSet.getDataRecord(0).get("VALUE");
		}
	}
	
	@Override
	public HTTPParameter convertToHTTPParameter(int index)
	{
		// Always yields a parameter, so a select with no name is still submitted under an empty
		// key.
		return new HTTPParameter(name == null ? "" : name, value == null ? "" : value, index);
	}
}
