package com.garvotra.util.generalutility.forms;

import com.garvotra.common.HTTPParameter;
import com.garvotra.util.GeneralUtility;

/**
 * Input is the base of the fields a Form holds. Each subclass reads its name and value from the
 * HTML of its tag and turns itself into the HTTPParameter that the form submits.
 */
public abstract class Input
{
	/**
	 * Subclasses fill name and value from the tag's HTML; the setters let a script change them
	 * before the form turns its inputs into parameters.
	 */
	protected GeneralUtility util;
	protected String name;
	protected String value;

	/**
	 * @param index The position of the parameter among those the form submits
	 * @return The parameter to submit, or null when this input submits nothing
	 */
	public abstract HTTPParameter convertToHTTPParameter(int index);

	//Accessors
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
	}
}
