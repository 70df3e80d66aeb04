package com.garvotra.util.generalutility.forms;

import com.garvotra.common.HTTPParameter;
import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.util.GeneralUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.intellij.lang.annotations.Language;

/**
 * Form represents an HTML Form. It encapsulates the values necessary to submit the form, such as the name, method (GET or POST), and action,
 * as well as a list of Inputs. These inputs each contain information about the individual values that have been predefined for the fields of the HTML form.<br>
 * <br>
 * The Inputs can be retrieved using "getFormInputs()" and changed before the form is applied to a ScrapeableFile using "setScrapeableFileParameters()".
 */
public class Form
{
	private String name;
	private String method;
	private String action;
	private List<Input> inputs;
	private GeneralUtility util;
	
	/**
	 * Constructor which creates a Form from a formText string and a parent GeneralUtility object. formText should be the HTML of the form, including the <form> tag.
	 * All filling out of Input tags is performed by the Input itself.
	 * @param utility The GeneralUtility object
	 * @param scrapeableFile The file used to resolve a relative action URL; may be null
	 * @param formText The HTML of the form from which to parse the form contents.
	 */
	public Form(GeneralUtility utility, ScrapeableFile scrapeableFile, @Language("HTML") String formText)
	{
		util = utility;
		//Find out and remember properties of the FORM tag
		Pattern formTagPattern = Pattern.compile("(?i)<form ([^>]*)>");
		Matcher matcher = formTagPattern.matcher(formText);
		if (matcher.find())
		{
			String formTag = matcher.group(1);
			name = FormUtility.extractAttribute("name", formTag);
			method = FormUtility.extractAttribute("method", formTag);
			action = FormUtility.extractAttribute("action", formTag);
			if (action != null)
			{
				// Resolve against the page first so the tidied action is an absolute URL when a
				// file is given.
				if (scrapeableFile != null)
				{
					action = scrapeableFile.resolveRelativeURL(action);
				}
				action = util.tidyString(action, GeneralUtility.TIDY_ENTITIES);
			}
			if (method != null)
			{
				method = method.toUpperCase();
			}
			else
			{
				// Without a method attribute a form submits with GET, as in HTML.
				method = "GET";
			}
		}
		else
		{
			// No form tag found, so defaults are used and the whole text is still scanned for
			// inputs.
			name = ""; //formText must not really be an HTML form...
			method = "POST";
			action = ""; //stays on same page
		}
		buildInputs(formText);
	}
	
	/**
	 * Convenience method which allows the setting of the form value by name. This does the same thing as getting the Input object and calling setValue(value) on it.
	 * If an Input with the specified name does not exist in the inputs list, then a text input is automatically added to the list. This is a helpful way to add fields
	 * that usually aren't part of the form but need to be submitted and/or set the value of buttons before submission.
	 * @param name The name of the Input to set
	 * @param value The value to set the Input to
	 */
	public void setValue(String name, String value)
	{
		// Names are compared ignoring case and only the first match is set; later duplicates such
		// as radio groups keep their values.
		boolean found = false;
		for (Input input : inputs)
		{
			if (input.getName() != null && input.getName().equalsIgnoreCase(name))
			{
				input.setValue(value);
				found = true;
				break; //found proper field, no need to continue looking
			}
		}
		if (!found) //field wasn't found in form above, so add it to the inputs list
		{
			// An empty tag gives a Text with null name and value until the setters below fill
			// them.
			Text tmp = new Text(util, "");
			tmp.setName(name);
			tmp.setValue(value);
			inputs.add(tmp);
		}
	}
	
	/**
	 * Builds the inputs list with the various Inputs that are contained in this form. These are, in order of processing, Selects, Inputs, and Textarea Tags.
	 * @param formText HTML of the form from which to build the Inputs
	 */
	private void buildInputs(@Language("HTML") String formText)
	{
		//Build Inputs from Selects, Input tags, and TextArea tags in that order
		inputs = new ArrayList<Input>();
		// Matching is case-insensitive and lazy, and "." crosses line breaks, so a tag spanning
		// lines is found as on one line.
		Pattern selectPattern = Pattern.compile("(?is)<select([^>]*)>(.*?)</select>");
		Pattern inputPattern = Pattern.compile("(?is)<input(.*?)>");
		Pattern textAreaPattern = Pattern.compile("(?is)<textarea(.*?)>(.*?)</textarea>");
		Matcher selectMatcher = selectPattern.matcher(formText);
		Matcher inputMatcher = inputPattern.matcher(formText);
		Matcher textAreaMatcher = textAreaPattern.matcher(formText);
		boolean submitFound = false;
		// Selects, then inputs, then textareas are added in that order, which is the order
		// parameters are indexed at submit, not the page order.
		while (selectMatcher.find())
		{
			util.logDebug("== Adding Select to Form");
			inputs.add(new Select(util, selectMatcher.group(1), selectMatcher.group(2)));
		}
		while (inputMatcher.find())
		{
			// A missing or unknown type falls through to a plain text input, matching the HTML
			// default.
			String type = FormUtility.extractAttribute("type", inputMatcher.group(1));
			if ("radio".equalsIgnoreCase(type))
			{
				util.logDebug("== Adding Radio Button to Form");
				inputs.add(new RadioButton(util, inputMatcher.group(1)));
			}
			else if ("checkbox".equalsIgnoreCase(type))
			{
				util.logDebug("== Adding Check Box to Form");
				inputs.add(new CheckBox(util, inputMatcher.group(1)));
			}
			else if ("button".equalsIgnoreCase(type))
			{
				util.logDebug("== Adding Button to Form");
				inputs.add(new Button(util, inputMatcher.group(1)));
			}
			else if ("submit".equalsIgnoreCase(type))
			{
				// Only the first submit button is added, as a browser sends just the one that
				// submits the form.
				if (!submitFound)
				{
					util.logDebug("== Adding Submit Button to Form");
					inputs.add(new Button(util, inputMatcher.group(1)));
				}
				submitFound = true;
			}
			else if ("reset".equalsIgnoreCase(type))
			{
				util.logDebug("== Adding Reset Button to Form");
				inputs.add(new Button(util, inputMatcher.group(1)));
			}
			else if ("hidden".equalsIgnoreCase(type))
			{
				util.logDebug("== Adding Hidden Input to Form");
				Text text = new Text(util, inputMatcher.group(1));
				inputs.add(text);
			}
			else
			{
				util.logDebug("== Adding Text Input to Form");
				Text text = new Text(util, inputMatcher.group(1));
				inputs.add(text);
			}
		}
		while (textAreaMatcher.find())
		{
			util.logDebug("== Adding Text Area to Form");
			inputs.add(new TextArea(util, textAreaMatcher.group(1), textAreaMatcher.group(2)));
		}
	}

	//ACCESSORS
	public String getName() 
	{
		return name;
	}
	public void setName(String name) 
	{
		this.name = name;
	}
	public String getMethod() 
	{
		return method;
	}
	public void setMethod(String method) 
	{
		this.method = method;
	}
	public String getAction() 
	{
		return action;
	}
	public void setAction(String action) 
	{
		this.action = action;
	}
	public void setScrapeableFileParameters(ScrapeableFile scrapeableFile)
	{
		if (scrapeableFile == null)
		{
			throw new IllegalArgumentException("Scrapeable File cannot be null when setting form values");
		}
		else
		{
			//Clear out all previous headers
			scrapeableFile.removeAllHTTPHeaders();

			//Set the file's URL to be the actual URL attribute in the <form> tag
			if (getAction() != null)
			{
				scrapeableFile.setURL(getAction());
			}

			//Add the Inputs of the form as the parameters of the file
			int index = 0;
			for (Input input : inputs)
			{
				index++;
				HTTPParameter param = input.convertToHTTPParameter(index);
				if (param != null)
				{
					// Every parameter takes the form's method.
					param.setType(method);
					scrapeableFile.addHTTPParameter(param);
					util.logDebug("== Added " + param.getType() + " Parameter. " +
										"Type \"" + input.getClass() + "\"; " +
										  "Key \"" + param.getKey() + "\"; " +
										  "Value \"" + param.getValue() + "\"; " +
										  "Index " + index);
				}
				else	//Nothing to submit, e.g. a button without a name or an unchecked box
				{
					// Undo the increment so skipped inputs leave no gap in the indexes.
					index--;
					util.logDebug("Parameter type \"" + input.getClass() + "\" wasn't to be added. Name was: \"" + input.getName() + "\" and value would have been: \"" + input.getValue() + "\"");
				}
			}
		}
	}

	public List<Input> getFormInputs()
	{
		// The live list is returned, so callers' changes show up at the next submit.
		return inputs;
	}

	public void addInput(Input input)
	{
		if (input != null)
		{
			inputs.add(input);
		}
	}

	public void removeInput(Input input)
	{
		inputs.remove(input);
	}
}
