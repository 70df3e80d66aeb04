package com.garvotra.util;
import com.belronia.Moved;
import com.belronia.NotMoved;
import com.garvotra.common.DataRecord;
import com.garvotra.common.DataSet;
import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.scraper.ScrapingSession;
import com.garvotra.util.generalutility.ProgressBar;
import com.garvotra.util.generalutility.StackTraceObject;
import com.garvotra.util.generalutility.VisualFormatter;
import com.garvotra.util.generalutility.parsing.JSONObject;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

public class GeneralUtility 
{
	private int maxValueLengthForLog;
	private int status;
	private VisualFormatter visualFormatter;
	private boolean alwaysWriteToLog;
	private ScrapingSession session;
	private Object mainHeaderMessage;
	private boolean loggingSystemInfo;
	private Map<String, StackTraceObject> stackTraceMap;
	private List<ProgressBar> progressBars;
	private int numMessagesToSave;
	private Map<Object, Map<Long, String>> savedMessagesMap;
	private Map<Object, String> objectsAlreadyLogged;
	
	@Moved(value=ScrapeStateLogger.class, removedParameters={"useBorder", "showDetails"})
	public String buildWebMessage(String mainDivStyle, Object messageHeader, boolean useBorder, boolean showDetails)
	{
		String message = "";

		try
		{
			// nanoTime plus a random suffix gives the fader div an id that the fade script looks
			// up, so two messages on one page need distinct ids.
			String id = "" + System.nanoTime() + (int)(Math.random() * 2000);
			
			message += "<div style=\"" + visualFormatter.getCSSStyle("fadesection") + "\">";
			// Every div opened here is closed below in reverse order: three, or four when
			// useBorder adds the border div.
			message += "<div id=\"fader" + id + "\" style=\"\">";

			if(useBorder)
				message += "<div style=\"" + visualFormatter.getCSSStyle("border") + "\">";
			
			message += "<div style=\"" + mainDivStyle + "\">";
			
			if(showDetails)
				message += getWebHeader();
			
			message += getWebOneTimeHeader(messageHeader);

			if(showDetails)
			{
				// Progress bars are left out while system info is being logged.
				if(loggingSystemInfo == false)
					message += getWebProgress();

				message += getWebTimestamp("fader" + id);
				message += getWebReadyVariables(50);
				message += getWebStackTrace();
			}

			message += "</div>";
			
			if(useBorder)
				message += "</div>";
			
			message += "</div>";
			message += "</div>";
			
			message += getJavascriptFade("fader" + id, 60, 300, 15);
		}
		catch(Exception e)
		{
			// On failure the partly built HTML is logged and still returned.
			log("Attempted to build message for the web interface.");
			log("Text was: " + message);
		}
		
		return message;
	}
	
	/**
	 * Finishes the web output: waits for background threads, marks the end of the scrape in the stack trace,
	 * re-adds all open stack trace items and shows a final message at the highest status level that is set.
	 */
	public void webClose()
	{
		webClose("");
	}
	
	public void webClose(Object messageHeader)
	{
		webClose(messageHeader, (DataRecord)null);
	}
	
	@NotMoved
	public void webClose(Object messageHeader, DataRecord dataRecord)
	{
		waitForBackgroundThreads();

		Set<String> keys = stackTraceMap.keySet();
		
		removeFromStack("END SCRAPE TO PREPARE TO SHOW ALL FILES AND THEIR STATS");
		
		// Re-adds every key to the stack trace
		for(String key : keys)
			addToStack(key);
		
		if(session.shouldStopScraping())
		{
			if(mainHeaderMessage != null && !mainHeaderMessage.equals(""))
				mainHeaderMessage = mainHeaderMessage.toString() + "<br />Session was stopped prematurely!";
			else mainHeaderMessage = "Session was stopped prematurely!";
		}
		
		// Status bits are checked from 8 down to 1, so the highest level set decides which web
		// method shows the closing message. With no bit set it goes out as a normal message.
		if((status & 8) != 0)
			webError(messageHeader, dataRecord);
		
		else if((status & 4) != 0)
			webWarn(messageHeader, dataRecord);
		
		else if((status & 2) != 0)
			webMessage(messageHeader, dataRecord);
		
		else if((status & 1) != 0)
			webDebug(messageHeader, dataRecord);
		
		// The default action if the above conditions aren't met is to log just like any other message.
		else webMessage(messageHeader, dataRecord);
		
		// Monitored variables and the record are also written to the log only on Enterprise
		// Edition in server mode, and only when messages are not already always written to the
		// log.
		if(isEnterpriseEdition() && isServerMode() && alwaysWriteToLog == false)
		{
			logMonitoredVariables(messageHeader);
			if(dataRecord != null)
				logDataRecord(dataRecord);
		}
	}
		
	public void webCustom(Object message)
	{
		// Only in server mode outside Professional Edition does the message, with the saved
		// messages appended, go to the session's error message. A failure there is logged as an
		// error.
		if(isServerMode() && !isProfessionalEdition())
		{
			message = message + getSavedMessages();
			try
			{
				session.setErrorMessage(message.toString());
			}catch(Exception e){ logError(e); }
		}
		else
		{
			// Force the normal log level while logging the message
			int logLevel = getLogLevel();
			setLogLevel(2);
			
			log("Running in Workbench/Command Line Mode or on Professional Edition, message sent to log instead of web interface.");
			log(message);
			
			// Set the log level back to what it was
			setLogLevel(logLevel);
		}
	}
	
	public void clearSavedWebMessages()
	{
		savedMessagesMap.clear();
	}
	
	public void setMaxSavedMessages(int num)
	{
		numMessagesToSave = num;
	}
			
	private void addDataRecordFields(DataRecord dataRecord)
	{
		if(dataRecord == null)
			return;
		
		// The variable name ends in a space, and removeDataRecordFields must use exactly the same
		// name to clear it.
		session.setVariable("dataRecord ", dataRecord);
		addMonitoredVariable("dataRecord ");
	}
	
	private void removeDataRecordFields(DataRecord dataRecord)
	{
		if(dataRecord == null)
			return;
		
		session.setVariable("dataRecord ", null);
		removeMonitoredVariable("dataRecord ");
	}
	
	@NotMoved("Didn't work in the web interface anyway.  The method worked, but only when not added dynamically, or so it seems")
	public String getJavascriptFade(String id, int minOpacity, int time, int delay)
	{
		String fadeJavascript = "\n";

		fadeJavascript += "function updateOpacity" + id + "()\n";
		fadeJavascript += "{\n";
		
		// The timer is set before anything below runs, so the update repeats every 2 seconds even
		// if a later line throws.
		fadeJavascript += "\tsetTimeout('updateOpacity" + id + "()', 2000);\n";
		
		// The server's time at build time is baked into the script, so the message age is measured
		// against the browser's clock.
		fadeJavascript += "\tvar messageTime" + id + " = " + (new Date().getTime()) + ";\n";
		fadeJavascript += "\tvar currentDate" + id + " = new Date();\n";
		fadeJavascript += "\tvar currentTime" + id + " = currentDate" + id + ".getTime();\n";
		
		fadeJavascript += "\tvar difference" + id + " = currentTime" + id + " - messageTime" + id + ";\n";
		
		// Worked example with buildWebMessage's arguments (60, 300, 15): minIn is 15000 ms, maxIn
		// 315000 ms and maxOut 40, so 165000 ms after the message was built the fade is (150000 *
		// 40) / 300000 = 20 and the opacity 80.
		fadeJavascript += "\tvar minIn" + id + " = " + (delay * 1000) + ";\n";
		fadeJavascript += "\tvar minOut" + id + " = 0;\n";
		fadeJavascript += "\tvar maxIn" + id + " = " + (time * 1000) + " + minIn" + id + ";\n";
		fadeJavascript += "\tvar maxOut" + id + " = " + (100 - minOpacity) + ";\n";
		
		fadeJavascript += "\tvar inRange" + id + " = maxIn" + id + " - minIn" + id + ";\n";
		fadeJavascript += "\tvar outRange" + id + " = maxOut" + id + " - minOut" + id + ";\n";
		
		fadeJavascript += "\tvar percent" + id + " = (((difference" + id + " - minIn" + id + ") * outRange" + id + ") / inRange" + id + ") + minOut" + id + ";\n";
		
		fadeJavascript += "\tif(percent" + id + " > maxOut" + id + ") percent = maxOut" + id + ";\n";
		fadeJavascript += "\tif(percent" + id + " < minOut" + id + ") percent = minOut" + id + ";\n";

		fadeJavascript += "\tpercent" + id + " = 100 - percent" + id + ";\n";
		fadeJavascript += "\tpercent" + id + " = Math.round(percent" + id + ",0);\n";

		// Opacity is held between 75 and 100 percent, so when minOpacity is below 75 this floor
		// wins over the computed value.
		fadeJavascript += "\tif(percent" + id + " < 75) percent" + id + " = 75;\n";
		fadeJavascript += "\tif(percent" + id + " > 100) percent" + id + " = 100;\n";
		
		fadeJavascript += "\tvar div" + id + " = document.getElementById('" + id + "');\n";
		// The filter takes a 0 to 100 value, so it is set before percent is divided down to the 0
		// to 1 range used by the opacity properties.
		fadeJavascript += "\tdiv" + id + ".style.filter = 'alpha(opacity=' + percent" + id + " + ')';\n";
		
		fadeJavascript += "\tpercent" + id + " = percent" + id + " / 100;\n";
		
		fadeJavascript += "\tdiv" + id + ".style.MozOpacity = '' + percent" + id + ";\n";
		fadeJavascript += "\tdiv" + id + ".style.opacity = '' + percent" + id + ";\n";
				
		fadeJavascript += "}\n";
		fadeJavascript += "setTimeout('updateOpacity" + id + "()', 1);\n";
	
		String message = "";
		// The CDATA markers are commented out for JavaScript and keep the script intact when the
		// page is parsed as XHTML.
		message += "<script type=\"text/javascript\">//<![CDATA[\n";
		message += fadeJavascript;
		message += "//]]>\n</script>";
		
		return message;
	}
	
	@NotMoved("Merged into the buildWebMessage Method")
	public String getWebOneTimeHeader(Object messageHeader)
	{
		String result = "";
		
		// A null header falls back to a default title, while an empty string produces no header at
		// all.
		if(messageHeader == null)
			messageHeader = "Current Scrape Status";
			
		if(!messageHeader.equals(""))
		{
			result = "<div style=\"" + visualFormatter.getCSSStyle("header") + "\">" +
					StringEscapeUtils.escapeHtml("" + messageHeader) + "</div>";
		}
			
		return result;
	}
		
	@Moved(value=ScrapeStateLogger.class, note="No longer supports the main header, only the debug message")
	public String getWebHeader()
	{
		String message = "";
		
		if(isDebugMode())
		{
			message += "<div style=\"" + visualFormatter.getCSSStyle("border") + "\">";
			message += "<center><div style=\"" + visualFormatter.getCSSStyle("debugwarning") + "\">*** Debug Mode Enabled ***</div></center>";
			message += "</div>";
		}
		
		if(mainHeaderMessage != null)
		{
			message += "<div style=\"" + visualFormatter.getCSSStyle("border") + "\">";
			message += "<div style=\"" + visualFormatter.getCSSStyle("mainheader") + "\">" +
					StringEscapeUtils.escapeHtml("" + mainHeaderMessage) + "</div>";
			message += "</div>";
		}
		
		return message;
	}
		
	@Moved(ScrapeStateLogger.class)
	public String getWebTimestamp(String id)
	{
		String message = "";

		message += "<span style=\"" + visualFormatter.getCSSStyle("messageTimestampText") + "\">Message logged at: </span>";
		message += "<span style=\"" + visualFormatter.getCSSStyle("messageTimestamp") + "\">" + getCurrentTime() + "</span><br />";

		message += "<span id=\"age" + id + "\" style=\"" + visualFormatter.getCSSStyle("messageAge") + "\"></span>";

		// The line break is only needed when monitored variables follow the timestamp.
		if(getMonitoredVariables().size() > 0)
			message += "<br />";

		return message;
	}

	@Moved(value=ScrapeStateLogger.class, note="Haven't implemented progress bars yet, so this is a placeholder for now")
	public String getWebProgress()
	{
		String message = "";
		
		Iterator<ProgressBar> iterator = progressBars.iterator();
		while(iterator.hasNext())
		{
			ProgressBar progressBar = iterator.next();
			
			message += progressBar.getWebDisplay();
		}
		
		return message;
	}
	
	@Moved(ScrapeStateLogger.class)
	public String getWebReadyVariables(int maxLength)
	{
		String message = "";
			
		// Clearing on each call limits duplicate detection to one message, so an object shown in
		// an earlier message is shown in full again.
		objectsAlreadyLogged.clear();
		
		// Sets the max value length used by formatWebValue
		maxValueLengthForLog = maxLength;
		
		Set<Object> vars = getMonitoredVariables();
		
		if(vars.size() > 0)
		{	
			// Sort the monitored variable names
			List<Object> ordered = sortSet(vars);

			Iterator<Object> iterator = ordered.iterator();
			int count = 0;
			while(iterator.hasNext())
			{
				Object key = iterator.next();
				// Monitored variable names must be Strings, or this cast throws
				// ClassCastException.
				Object val = session.getVariable((String)key);
				
				if(count != 0)
					message += "<br />";
				
				message += formatWebValue(key, val, 0);
				count++;
			}
		}
		
		return message;
	}
	
	@Moved(ScrapeStateLogger.class)
	public String formatWebValue(Object key, Object val, int indentLevel)
	{
		try
		{
			String indent = "";
			String message = "";
			// Each level adds "---" and a trailing space follows, so level 2 gives "------ ".
			for(int i = 0; i < indentLevel; i++)
				indent += "---";

			if(indent.length() > 0)
				indent += " ";
			
			int randomNumber = (int)(Math.random() * 65535);
			// A fresh id on every call ties each onclick handler to its own span, div or form.
			String id = "link" + System.nanoTime() + "rand" + randomNumber;
			String value;
			
			if(val != null)
				value = "" + val;
			else value = null;
			
			String entityValue = value;
			String doubleEntityValue = value;
			
			try
			{
				// Escape the value so that it appears properly on the web interface
				if(value != null)
				{
					// entityValue goes into title attributes and plain text. doubleEntityValue
					// goes into JavaScript that writes innerHTML, where attribute decoding has
					// already removed one level of escaping. Only &gt;, &lt; and &#39; get the
					// second escape.
					entityValue = StringEscapeUtils.escapeHtml(value);
					
					// Apostrophes need to be turned into their HTML equivalent value so that they don't terminate
					// the value prematurely in title="" properties or in the JavaScript strings
					entityValue = entityValue.replaceAll("'", "&#39;");
					
					// A second copy escapes the ampersands of the entities again, for values that are put into
					// innerHTML from JavaScript
					doubleEntityValue = entityValue.replaceAll("&gt;", "&amp;gt;");
					doubleEntityValue = doubleEntityValue.replaceAll("&lt;", "&amp;lt;");
					doubleEntityValue = doubleEntityValue.replaceAll("&#39;", "&amp;#39;");
				}
			}
			catch(Exception e){ logDebug(e); }
			
			String className = "";
			
			// The class name plus hash code is shown in tooltips so that distinct instances can be
			// told apart.
			if(val != null)
				className = val.getClass().toString() + " Hash:" + val.hashCode();

			String keyString = "";
			
			if(key != null)
				keyString += "<span style=\"" + visualFormatter.getCSSStyle("textkey") + "\">" + StringEscapeUtils.escapeHtml(indent + key) + "</span>" +
						" : ";
			else keyString += "<span style=\"" + visualFormatter.getCSSStyle("textkey") + "\">" + StringEscapeUtils.escapeHtml(indent) + "</span>";
			
			message += keyString;
			
			if(val == null)
					message += "<span style=\"" + visualFormatter.getCSSStyle("null") + "\">null</span>";
			
			else if(val instanceof ScrapeableFile)
			{
				ScrapeableFile sFile = (ScrapeableFile)val;
				
				// Hidden form used to resend the request for this file
				String form = buildWebFormForScrapeableFile(sFile, id);
				
				String url = sFile.getCurrentURL();
				
				// The URL goes into a JavaScript string inside an HTML attribute, so it is escaped for both
				String escapedUrl = StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(url));
				
				// The click points the hidden form at the current URL and submits it.
				String jsLink = "javascript: document.getElementById('" + id + "').action='" + escapedUrl + "'; document.forms['" + id + "'].submit();";
				
				message += "<span id=\"" + id + "\" style=\"" + visualFormatter.getCSSStyle("scrapeablefile") + "\" onclick=\"" + jsLink + "\"";
				message += " title=\"Click here to go to the page using the current POST parameters (" + className + ")\">ScrapeableFile</span>" + form;
				
				Map<String, Object> map = new HashMap<String, Object>();

				// If any getter throws, the entries added so far are still listed and the rest are
				// dropped.
				try
				{
					// The status code is left out on Basic Edition.
					if(!isBasicEdition())
						map.put("Status Code", sFile.getStatusCode());
					
					map.put("Error On Request", sFile.wasErrorOnRequest());
					map.put("Extractors Matched", !sFile.noExtractorPatternsMatched());
					map.put("Name", sFile.getName());
					map.put("URL", sFile.getCurrentURL());
					map.put("Content-Type", getHTTPHeader(sFile, "Content-Type"));
				}
				catch(Exception e){}
				
				List<String> ordered = sortSet(map.keySet());
				
				Iterator<String> iterator = ordered.iterator();
				while(iterator.hasNext())
				{
					String nextKey = iterator.next();
					Object nextVal = map.get(nextKey);
					message += "<br />" + formatWebValue(nextKey, nextVal, indentLevel + 1);
				}
			}
			else if(val instanceof Map)
			{
				Map<Object, Object> map = (Map<Object, Object>)val;
				
				// A DataRecord reaches this branch as a Map. Only its label and the key filter
				// below differ.
				if(val instanceof DataRecord)
					message += "<span style=\"" + visualFormatter.getCSSStyle("datarecord") + "\" title=\"DataRecord Object (" + className + ")\">DataRecord</span>";
				else message += "<span style=\"" + visualFormatter.getCSSStyle("map") + "\" title=\"Map Object (" + className + ")\">Map</span>";

				// Viewing objects that have already been viewed can result in an infinite loop and a stack overflow. For objects that have already been viewed,
				// it just outputs a message that the full value was logged on another line
				if(objectsAlreadyLogged.containsKey(val))
				{
					// The note repeats the key HTML that was stored when the object was first
					// shown.
					message += " <span style=\"" + visualFormatter.getCSSStyle("duplicateobject") + "\">Logged above as &quot;" + objectsAlreadyLogged.get(val) + "&quot;</span>";
				}
				else
				{
					// We don't want any duplicate objects to show up in the log later
					objectsAlreadyLogged.put(val, keyString);
					
					// Children are formatted only after the map has been marked, so a map that
					// contains itself shows the duplicate note instead of recursing.
					List<Object> ordered = sortSet(map.keySet());
					
					Iterator<Object> iterator = ordered.iterator();
					while(iterator.hasNext())
					{
						Object nextKey = iterator.next();
						Object nextVal = map.get(nextKey);
						
						if(val instanceof DataRecord)
							if(!isLoggableDataRecordKey(nextKey))
								continue;
						
						message += "<br />" + formatWebValue(nextKey, nextVal, indentLevel + 1);
					}
				}
			}
			else if(val instanceof DataSet)
			{
				DataSet data = (DataSet)val;
				
				message += "<span style=\"" + visualFormatter.getCSSStyle("dataset") + "\" title=\"DataSet Object (" + className + ")\">DataSet</span>";

				// Viewing objects that have already been viewed can result in an infinite loop and a stack overflow. For objects that have already been viewed,
				// it just outputs a message that the full value was logged on another line
				if(objectsAlreadyLogged.containsKey(val))
				{
					message += " <span style=\"" + visualFormatter.getCSSStyle("duplicateobject") + "\">Logged above as &quot;" + objectsAlreadyLogged.get(val) + "&quot;</span>";
				}
				else
				{
					// We don't want any duplicate objects to show up in the log later
					objectsAlreadyLogged.put(val, keyString);
					
					for(int i = 0; i < data.getNumDataRecords(); i++)
					{
						message += "<br />" + formatWebValue("Record " + i, data.getDataRecord(i), indentLevel + 1);
					}
				}
			}
			else if(val instanceof Exception)
			{
				Exception exc = (Exception)val;
				
				// Clicking hides the "(View Stack Trace)" link and shows the hidden trace div.
				// Both ids are built from the same id.
				String jsLink = "javascript:document.getElementById('" + id + "viewer').style.display='none';document.getElementById('" + id + "trace').style.display='inline';";
				
				message += "<span style=\"" + visualFormatter.getCSSStyle("exception") + "\" title=\"Exception Object (" + className + ")\">Exception</span>";
				message += "<span id=\"" + id + "viewer\" style=\"" + visualFormatter.getCSSStyle("expandablecontent") + "\" onclick=\"" + jsLink + "\" title=\"Click to view stack trace\">&nbsp;&nbsp;&nbsp;(View Stack Trace)</span>";
				message += "<br />" + formatWebValue("Message", exc.getMessage(), indentLevel + 1);

				message += "<div id=\"" + id + "trace\" style=\"display: none;\">";
				
				// Display the stack trace
				for(int i = 0; i < exc.getStackTrace().length; i++)
				{
					// Stack frames have no key, so only the indent is printed before them.
					message += "<br />" + formatWebValue(null, exc.getStackTrace()[i], indentLevel + 1);
				}
				
				message += "</div>";
			}
			else if(val instanceof List)
			{
				List data = (List)val;
				
				message += "<span style=\"" + visualFormatter.getCSSStyle("list") + "\" title=\"List Object (" + className + ")\">List</span>";
				
				// Viewing objects that have already been viewed can result in an infinite loop and a stack overflow. For objects that have already been viewed,
				// it just outputs a message that the full value was logged on another line
				if(objectsAlreadyLogged.containsKey(val))
				{
					message += " <span style=\"" + visualFormatter.getCSSStyle("duplicateobject") + "\">Logged above as &quot;" + objectsAlreadyLogged.get(val) + "&quot;</span>";
				}
				else
				{
					// We don't want any duplicate objects to show up in the log later
					objectsAlreadyLogged.put(val, keyString);
					
					for(int i = 0; i < data.size(); i++)
					{
						message += "<br />" + formatWebValue("Element " + i, data.get(i), indentLevel + 1);
					}
				}
			}
			else if(val instanceof Set)
			{
				Set<Object> set = (Set<Object>)val;
				
				message += "<span style=\"" + visualFormatter.getCSSStyle("set") + "\" title=\"Set Object (" + className + ")\">Set</span>";

				// Viewing objects that have already been viewed can result in an infinite loop and a stack overflow. For objects that have already been viewed,
				// it just outputs a message that the full value was logged on another line
				if(objectsAlreadyLogged.containsKey(val))
				{
					message += " <span style=\"" + visualFormatter.getCSSStyle("duplicateobject") + "\">Logged above as &quot;" + objectsAlreadyLogged.get(val) + "&quot;</span>";
				}
				else
				{
					// We don't want any duplicate objects to show up in the log later
					objectsAlreadyLogged.put(val, keyString);
					
					List<Object> ordered = sortSet(set);
										
					Iterator<Object> iterator = ordered.iterator();
					while(iterator.hasNext())
					{
						Object nextVal = iterator.next();
						// Set elements carry no index. The sorted order is the only order shown.
						message += "<br />" + formatWebValue("Element", nextVal, indentLevel + 1);
					}
				}
			}
			else if(val instanceof JSONObject)
			{
				// Unlike Map, DataSet, List and Set, JSON objects are not checked against
				// objectsAlreadyLogged.
				JSONObject json = (JSONObject)val;
				
				message += "<span style=\"" + visualFormatter.getCSSStyle("jsonobject") + "\" title=\"JSONObject (" + className + ")\">JSON Object</span>";
								
		        List<String> keyNames = sortSet(json.getObjectValuesMap().keySet());
		        
				for(String varName : keyNames)
				{
					message += "<br />" + formatWebValue(varName, json.get(varName), indentLevel + 1);
				}
			}
			else if(val instanceof Boolean)
			{
				boolean bool = ((Boolean)val).booleanValue();
				message += "<span style=\"" + visualFormatter.getCSSStyle("boolean") + "\" title=\"boolean value\">" + bool + "</span>";
			}
			else if(val instanceof Number)
			{
				message += "<span style=\"" + visualFormatter.getCSSStyle("number") + "\" title=\"Number (" + className + ")\">" + val + "</span>";
			}
			else if(maxValueLengthForLog > 0 && (value.startsWith("http://") || value.startsWith("https://") || value.startsWith("ftp://") || value.startsWith("file://")))
			{
				// URLs are hidden behind a clickable text to keep the output compact
				String jsLink = "javascript:document.getElementById('" + id + "').innerHTML='<a href=" + doubleEntityValue + " target=_blank>" + doubleEntityValue + "</a>'";
				
				message += "<span id=\"" + id + "\">";
				message += "<span style=\"" + visualFormatter.getCSSStyle("hiddenlink") + "\" title=\"" + entityValue + "\" onclick=\"" + jsLink + "\">URL (hover to see; click for link)</span></span>";
			}
			else if(maxValueLengthForLog > 0 && value.length() > maxValueLengthForLog)
			{
				String jsLink = "javascript:document.getElementById('" + id + "').innerHTML='" +
				"<span style=\\'" + visualFormatter.getCSSStyle("textvalue") + "\\' title=\\'Object (" + className + ")\\'>" + doubleEntityValue + "</span>'";

				message += "<span id=\"" + id + "\">";
				message += "<span style=\"" + visualFormatter.getCSSStyle("longvalue") + "\" title=\"" + entityValue + "\" onclick=\"" + jsLink + "\">Long value (hover to see; click to show)</span></span>";
			}
			else
			{
				message += "<span style=\"" + visualFormatter.getCSSStyle("textvalue") + "\" title=\"Object (" + className + ")\">" + entityValue + "</span>";
			}

			return message;
		}
		catch(Exception e)
		{
			logError(e);
			// On failure the exception message takes the place of the value's HTML.
			return e.getMessage();
		}
	}
}
