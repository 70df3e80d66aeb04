package com.garvotra.util;
import com.belronia.Moved;
import com.garvotra.Settings;
import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.scraper.ScrapingSession;
import com.garvotra.util.generalutility.ProgressBar;
import com.garvotra.util.generalutility.RetryTracker;
import com.garvotra.util.generalutility.ScrapeCache;
import com.garvotra.util.generalutility.StackTraceObject;
import com.garvotra.util.generalutility.VisualFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringEscapeUtils;

public class GeneralUtility {
	private ScrapingSession session;
	private ScrapingUtil sutil;

	//Holds whether or not break points are enabled and if a break point is displayed
	private boolean breakpointsEnabled;
	private boolean inBreakpoint;
	
	private boolean debugMode;

	private boolean alwaysWriteToLog;
	private int logLevel;
	private long startTime;
	private java.lang.Object mainHeaderMessage;
	private java.lang.Thread mainThread;
	private int maxValueLengthForLog;

	private boolean loggingSystemInfo;
	private TimeZone defaultDisplayTimeZone;

	private String[] userAgents;
	private String[] referrers;

	private Set<Object> monitoredVariables;
	private Set<String> monitoredPrefixes;
	private Set<String> monitoredPostfixes;

	private int status;

	private Map<String, RetryTracker> retryTrackers;
	private boolean stackTraceEnabled;
	private boolean memoryTrackingEnabled;
	private List<String> stackTrace;
	private Map<String, StackTraceObject> stackTraceMap;
	private List<ProgressBar> progressBars;
	private Map<Object, Map<Long, String>> savedMessagesMap;//Stores saved messages for web output
	private int numMessagesToSave;//If <=0 then no messages will be saved
	private Map<Object, String> objectsAlreadyLogged;
	private volatile Set<Integer> suppressedMessageTypes;//Message types that are currently suppressed
	private ScrapeCache scrapeCache;
	private VisualFormatter visualFormatter;

	public ReentrantLock backgroundThreadLock;

	private ThreadPoolExecutor threadExecutorPool;
	private List<Future<Object>> runningTasks;
	private int dataRecordLogExclusions;

	@Moved(ScrapeStateLogger.class)
	public String buildWebFormForScrapeableFile(ScrapeableFile scrapeableFile, String id) {
		//Build the html FORM necessary to reset the given scrapeableFile
		if(scrapeableFile == null) {return "";}

		String message = "";
		final String post = scrapeableFile.getCurrentPOSTData();

		final String url = scrapeableFile.getCurrentURL();
		String method = "get";
		// Any non-empty POST data makes the form submit with POST; otherwise it uses GET.
		if(post != null && !post.equals("")) {method = "post";}
		message += "<form style=\"display: none;\" method=\""+method+"\" action=\""+StringEscapeUtils.escapeHtml(url)+"\" id=\""+id+"\" target=\"_blank\">";

		if(post != null && !post.equals("")) {
			final String[] params = post.split("&");
			for(final String param : params) {
				try {
					String[] kvPair = param.split("=");
					String key = "";
					String value = "";

					// "key" and "key=" both yield a key with an empty value.
					if(kvPair.length < 2) {
						if(param.startsWith("=")) {
							value = StringEscapeUtils.unescapeHtml(kvPair[0]);
						} else {
							//No value found so it is just a key
							key = StringEscapeUtils.unescapeHtml(kvPair[0]);
						}
					} else {
						key = StringEscapeUtils.unescapeHtml(kvPair[0]);
						value = StringEscapeUtils.unescapeHtml(kvPair[1]);
					}

					// Unescaping first and escaping again keeps existing entities from being
					// doubled: "&amp;" becomes "&" and then "&amp;" again, not "&amp;amp;".
					// replaceHexHTML then turns a few percent codes back into readable characters.
					key = replaceHexHTML(StringEscapeUtils.escapeHtml(key));
					value = replaceHexHTML(StringEscapeUtils.escapeHtml(value));
					message += "<input type=\"hidden\" name=\""+key+"\" value=\""+value+"\" />";
				} catch(final Exception e) {
					message += "Error Parsing Parameters: ["+StringEscapeUtils.escapeHtml(param)+"] "+StringEscapeUtils.escapeHtml(String.valueOf(e));
					logError("Error parsing POST parameters"+e);
				}
			}

		}
		message += "</form>";
		return message;
	}

	@Moved(value=ScrapeStateLogger.class,note="changed to private access")
	public String replaceHexHTML(String text) {
		if(text == null) {return null;}
		// The quote entry must stay last. A %22 is first decoded to a bare quote and then turned
		// into &quot;, so it never ends up raw inside the name or value attribute. Each first
		// column is used as a regular expression and each second column as a replacement string,
		// so a new entry with regex metacharacters, '$' or a backslash must be escaped.
		final String[][] replaces = {
				{"%20", " "},
				{"%21", "!"},
				{"%22", "\""},
				{"%2F", "/"},
				{"%3A", ":"},
				{"\"", "&quot;"}
		};

		for(final String[] replace : replaces) {
			text = text.replaceAll(replace[0],replace[1]);
		}
		return text;
	}

	@Moved(ScrapeStateLogger.class)
	public String getSavedMessages() {
		//Returns all saved messages stored in the savedMessagesMap in a concatenated string, formatted specifically for web output.
		String message = "";
		// The random id keeps several saved-message blocks on one page from sharing element ids,
		// which the onclick handlers look up.
		final String id = "id"+System.nanoTime()+"rand"+((int)(Math.random()*9999));
		final Iterator savedMessagesIterator = savedMessagesMap.keySet().iterator();
		final Map<Long,String> messages = new HashMap<>();
		final List<Long> keys = new ArrayList<>();
		while(savedMessagesIterator.hasNext()) {
			final Object mainKey = savedMessagesIterator.next();
			final Map<Long,String> messageMap = savedMessagesMap.get(mainKey);
			for(final Long key : messageMap.keySet()) {
				keys.add(key);
				messages.put(key,messageMap.get(key));
			}
		}
		// Messages from every mapping are merged and ordered by their nanoTime keys. The loop
		// below prints them newest first.
		Collections.sort(keys);
		if(keys.size()>0) {
			final String headerText = "Show previous saved messages ("+keys.size()+")";
			message += "<div id=\"title"+id+"\" onclick=\"javascript:";
			message += "document.getElementById('title"+id+"').style.display='none';";
			message += "document.getElementById('hidden"+id+"').style.display='block';\">";
			// The header colour follows the highest status bit set: 8 is error, 4 is warn and 2 is
			// info. Anything else uses the debug style.
			if((status & 8)!=0) {
				message += buildWebMessage(visualFormatter.getCSSStyle("errormessage"), headerText, true, false);
			} else if((status & 4)!=0) {
				message += buildWebMessage(visualFormatter.getCSSStyle("warnmessage"), headerText, true, false);
			} else if((status & 2)!=0) {
				message += buildWebMessage(visualFormatter.getCSSStyle("infomessage"), headerText, true, false);
			} else {
				message += buildWebMessage(visualFormatter.getCSSStyle("debugmessage"), headerText, true, false);
			}
			message += "</div>";
			message += "<div id=\"hidden"+id+"\" style=\"display: none;\">";
		}
		for(int i = keys.size()-1 ; i >= 0 ; i--) {
			message += messages.get(keys.get(i));
		}
		// Output is non-empty only when keys exist, so this closes the hidden div opened above.
		// The title div is already closed.
		if(message.length()>0) {
			message += "</div>";
		}
		return message;
	}

	@Moved(value=ScrapeStateLogger.class,note="Currently just inserted as a placeholder")
	public String getWebStackTrace() {
		String trace = "";
		if(isStackTraceEnabled() && stackTrace.size()>0) {
			//Clickable box that reveals the hidden stack trace entries
			final String traceStyle = visualFormatter.getCSSStyle("stacktrace");
			final int randomNumber = (int)(Math.random()*65535);
			final String id = "trace"+System.nanoTime()+"rand"+randomNumber;

			trace = "<div style=\""+traceStyle+"\" "+
					"onclick=\"javascript:document.getElementById('"+id+"').style.display='block'\">"+
					"<span style=\"text-align: center;\">Stack Trace (click to view)</span>"+
					"<div id=\""+id+"\" "+" style=\"display: none;\">";
			for(final String item : stackTrace) {
				// Every stackTrace entry needs a matching key in stackTraceMap; a missing one
				// throws NullPointerException here.
				trace += stackTraceMap.get(item).getWebOutput();
			}
			trace += "</div></div>";
		}
		return trace;
	}

	@Moved(ScrapeStateLogger.class)
	public void saveMessage(final String message, final int mapping) {
		//Saves a message for web output, dropping the oldest ones beyond numMessagesToSave
		if(numMessagesToSave<=0) {return;}
		Map<Long,String> messages = savedMessagesMap.get(mapping);
		if(messages == null) {
			messages = new HashMap<>();
			savedMessagesMap.put(mapping,messages);
		}
		// Index 0 is taken as the oldest entry, so the list from sortSet must be in ascending
		// order. Entries are dropped until there is room for one more, so afterwards the map never
		// holds more than numMessagesToSave. With a limit of 3 and 3 stored, one is removed before
		// the new one is added.
		final List<Long> keys = sortSet(messages.keySet());
		while(keys.size()>=numMessagesToSave) {
			final long key = keys.get(0);
			messages.remove(key);
			keys.remove(0);
		}
		// Entries are keyed by nanoTime. Two saves in the same nanosecond under one mapping keep
		// only the later message.
		messages.put(System.nanoTime(),message);
	}

	@Moved(ScrapingUtil.class)
	public String toCamelCase(final String text) {
		//Capitalizes the first letter of each word (words are separated by whitespace or _)
		if(text == null) {return null;}

		final String[] separators = {" ","\t","\r","\n","_"};
		int nextSpace = -1;
		String result = text;
		// Each pass upper-cases the character just after the last separator and then finds the
		// nearest next separator. Separators are kept: "hello_big world" becomes "Hello_Big
		// World". An empty string is returned unchanged.
		do {
			nextSpace++;

			if(nextSpace < result.length()) {
				result = result.substring(0,nextSpace)+(""+result.charAt(nextSpace)).toUpperCase()+result.substring(nextSpace+1);
			}

			int min = Integer.MAX_VALUE;
			for(final String separator : separators) {
				final int nextBreak = result.indexOf(separator,nextSpace+1);
				if(nextBreak >= 0 && nextBreak<min) {
					min = nextBreak;
				}
			}
			if(min==Integer.MAX_VALUE) {min = -1;}

			nextSpace = min;
		} while(nextSpace>=0);
		return result;
	}

	@Moved(ScrapingUtil.class)
	public String convertFromUpperCase(String text) {
		//Converts uppercase text to mixed case: Changes _ to a space and capitalizes each word
		if(text == null) {return null;}

		// Lower-casing first means only word starts end up upper case: "FIRST_NAME" becomes "First
		// Name".
		text = text.replaceAll("_"," ").toLowerCase();
		int nextSpace = -1;
		String result = text;
		do {
			nextSpace++;

			if(nextSpace < result.length()) {
				result = result.substring(0,nextSpace)+(""+result.charAt(nextSpace)).toUpperCase()+result.substring(nextSpace+1);
			}

			nextSpace = result.indexOf(" ",nextSpace+1);
		} while(nextSpace>=0);
		return result;
	}

	@Moved(ScrapingSession.class)
	public void logGarvoTraInformation() {
		//Logs important information about the current running Screen Scraper environment and system
		loggingSystemInfo = true;
		final String pre = " ";
		final String os = "OS ";
		final String ss = "SS ";
		final String java = "Java ";

		// Only variables whose names start with the single-space prefix are monitored while the
		// system info is shown. They are then cleared and the caller's monitored sets restored.
		// Every monitored variable name is cast to String.
		final Set<Object> varSet = monitoredVariables;
		final Set<String> prefixSet = monitoredPrefixes;
		final Set<String> postfixSet = monitoredPostfixes;
		monitoredVariables = new HashSet<>();
		monitoredPrefixes = new HashSet<>();
		monitoredPostfixes = new HashSet<>();

		monitoredPrefixes.add(pre);

		session.setVariable(pre+"Utility code","Compiled");
		session.setVariable(pre+"Utility version",GlobalUtilitySettings.getVersionString());
		session.setVariable(pre+ss+"Run Mode",Settings.getRunModeAsString());
		session.setVariable(pre+ss+"Edition",Settings.getEditionAsString());
		session.setVariable(pre+ss+"Maximum Memory",""+Settings.getMaximumMemoryAllocation()+" MB");
		session.setVariable(pre+ss+"Extractor Timeout",Settings.getDataExtractorTimeout()+" milliseconds");
		session.setVariable(pre+ss+"Max Concurrent Scraping Sessions",
				Settings.getProperties().getProperty("MaxConcurrentScrapingSessions"));
		session.setVariable(pre+ss+"Connection Timeout",
				Settings.getProperties().getProperty("ConnectionTimeout")+" seconds");
		session.setVariable(pre+ss+"Version",
				Settings.getProperties().getProperty("Version"));
		// Memory use is skipped in the Basic Edition, and any exception here is ignored so the
		// rest of the information is still logged.
		try {
			if(!isBasicEdition()) {
				session.setVariable(pre+ss+"Memory Use",
						sutil.getMemoryUsage()+"%");
			}
		} catch(final Exception e) {
			//Memory usage is optional information
		}
		session.setVariable(pre+os+"Name",System.getProperty("os.name"));
		session.setVariable(pre+os+"Version",System.getProperty("os.version"));
		session.setVariable(pre+os+"Architecture",System.getProperty("os.arch"));
		session.setVariable(pre+java+"Version",System.getProperty("java.version"));
		session.setVariable(pre+java+"Vendor",System.getProperty("java.vendor"));
		webMessage("Screen Scraper Instance Information",true);
		for(final Object o : getMonitoredVariables()) {
			final String key = (String) o;
			session.setVariable(key,null);
		}

		monitoredVariables = varSet;
		monitoredPrefixes = prefixSet;
		monitoredPostfixes = postfixSet;
		loggingSystemInfo = false;
	}

	/**
	 * The message types used by logDebug, logInfo, logWarn and logError are 1, 2, 3 and 4.
	 */
	public void suppressMessageType(final int messageType, final boolean suppress) {
		if(suppress) {
			suppressedMessageTypes.add(messageType);
		} else {
			suppressedMessageTypes.remove(messageType);
		}
	}

	public boolean isSuppressed(final int messageType) {
		return suppressedMessageTypes.contains(messageType);
	}

	public void log(final Object message) {
		// Levels 1 to 4 map to debug, info, warn and error. Any other value logs plainly to the
		// session, or to standard out when there is no session.
		switch (logLevel) {
		case 1:
			logDebug(message);
			break;
		case 2:
			logInfo(message);
			break;
		case 3:
			logWarn(message);
			break;
		case 4:
			logError(message);
			break;
		default:
			if(session == null) {
				System.out.println(message);
			} else {
				session.log(message);
			}
			break;
		}
	}

	public void logLines(final Object message) {
		final String stringMessage = ""+message;
		// Only '\n' splits lines, so a '\r' from CRLF text stays at the end of each line.
		final String[] lines = stringMessage.split("\\n");
		for(final String line : lines) {
			switch (logLevel) {
			case 1:
				logDebug(line);
				break;
			case 2:
				logInfo(line);
				break;
			case 3:
				logWarn(line);
				break;
			case 4:
				logError(line);
				break;
			default:
				session.log(line);
				break;
			}
		}
	}

	@Moved(ScrapingUtil.class)
	public void logDebug(final Object message) {
		// Suppression is checked before the null-session case, so a suppressed message is not
		// printed to standard out either.
		if(isSuppressed(1)) {return;}
		if(session == null) {
			System.out.println(message);
			return;
		}
		try {
			session.logDebug(message);
		} catch(final Exception e) {
			try {
				final int oldLevel = session.getLoggingLevel();
				session.setLoggingLevel(1);
				session.log(message);
				session.setLoggingLevel(oldLevel);
			} catch(final Exception e2) {
				session.log(message);
			}
		}
	}
	@Moved(ScrapingUtil.class)
	public void logInfo(final Object message) {
		if(isSuppressed(2)) {return;}
		if(session == null) {
			System.out.println(message);
			return;
		}
		try {
			session.logInfo(message);
		} catch(final Exception e) {
			try {
				final int oldLevel = session.getLoggingLevel();
				session.setLoggingLevel(2);
				session.log(message);
				session.setLoggingLevel(oldLevel);
			} catch(final Exception e2) {
				session.log(message);
			}
		}
	}
	@Moved(ScrapingUtil.class)
	public void logWarn(final Object message) {
		if(isSuppressed(3)) {return;}
		if(session == null) {
			System.out.println(message);
			return;
		}
		try {
			session.logWarn(message);
		} catch(final Exception e) {
			try {
				final int oldLevel = session.getLoggingLevel();
				session.setLoggingLevel(3);
				session.log(message);
				session.setLoggingLevel(oldLevel);
			} catch(final Exception e2) {
				session.log(message);
			}
		}
	}

	@Moved(ScrapingUtil.class)
	public void logError(final Object message) {
		if(isSuppressed(4)) {return;}
		if(session == null) {
			// Without a session, errors go to standard error, not standard out.
			System.err.println(message);
			return;
		}
		try {
			session.logError(message);
		} catch(final Exception e) {
			try {
				final int oldLevel = session.getLoggingLevel();
				session.setLoggingLevel(4);
				session.log(message);
				session.setLoggingLevel(oldLevel);
			} catch(final Exception e2) {
				session.log(message);
			}
		}
	}
	@Moved(ScrapingUtil.class)
	public void logException(final Exception exception) {
		// The message and each stack frame are logged as separate error lines, so suppressing type
		// 4 hides all of them.
		final StackTraceElement[] elements = exception.getStackTrace();
		logError(exception.getMessage());
		for(final StackTraceElement element : elements) {
			logError(element);
		}
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean isWorkbenchMode() {
		//Checks to see if the application is in Workbench mode
		return Settings.getRunMode()==Settings.RUN_MODE_WORKBENCH;
	}

	public boolean isCommandLineMode() {
		//Checks to see if the application is in command line mode
		return Settings.getRunMode()==Settings.RUN_MODE_COMMAND_LINE;
	}

	public boolean isServerMode() {
		//Checks to see if the application is in server mode
		return Settings.getRunMode()==Settings.RUN_MODE_SERVER;
	}

	/**
	 * Edition codes are 0 for Basic, 1 for Professional and 2 for Enterprise.
	 */
	public boolean isBasicEdition() {
		//Checks to see if the application is the Basic Edition
		return Settings.getEdition()==0;
	}

	public boolean isProfessionalEdition() {
		//Checks to see if the application is the Professional Edition
		return Settings.getEdition()==1;
	}

	public boolean isEnterpriseEdition() {
		//Checks to see if the application is the Enterprise Edition
		return Settings.getEdition()==2;
	}

	public ScrapingUtil getSUtil() {
		return sutil;
	}

	public ScrapingSession getSession(){
		return session;
	}

	public VisualFormatter getVisualFormatter() {
		return visualFormatter;
	}

	public static String getVersion(){
		return GlobalUtilitySettings.getVersionString();
	}

	public void requireVersion(final String version) throws ClassNotFoundException{
		//Verifies the version of the GeneralUtility that this program is using is at least the same version as
		//passed in. version is a string delimited using . as the delimiter. So if version = 4.9882.10 is passed in,
		//this would mean it requires at least major version 4, minor version 9882 and revision 10. If a more recent
		//GeneralUtility is found this check succeeds. If it fails a "ClassNotFoundException" is thrown.
		final String utilityVersion = getVersion();
		logDebug("Verifying required version \""+version+"\" against found version "+"\""+utilityVersion+"\"");

		final String[] required = version.trim().split("\\.");
		final String[] found = utilityVersion.trim().split("\\.");

		boolean isValidVersion = false;

		//A found version with more levels of specificity than the required one starts out as valid
		if(!isValidVersion) {
			if(found.length>required.length) {
				isValidVersion = true;
			}
		}

		// Parts are compared left to right until one differs. Numeric parts compare as integers,
		// so required "4.2" passes against found "4.10" because 2 < 10. A part that isn't a number
		// falls back to a case-insensitive string comparison.
		for(int i = 0 ; i < required.length && i < found.length ; i++) {
			try {
				final int reqInt = Integer.parseInt(required[i]);
				final int foundInt = Integer.parseInt(found[i]);
				if(reqInt < foundInt) {
					isValidVersion = true;
					break;
				}
				else if(reqInt == foundInt) {
					isValidVersion = true;
				}
				else if(reqInt > foundInt) {
					isValidVersion = false;
					break;
				}
			} catch(final Exception e) {
				if(required[i].compareToIgnoreCase(found[i]) < 0) {
					isValidVersion = true;
					break;
				}
				else if(required[i].compareToIgnoreCase(found[i]) == 0) {
					isValidVersion = true;
				}
				else if(required[i].compareToIgnoreCase(found[i]) > 0) {
					isValidVersion = false;
					break;
				}
			}
		}

		// A required version with more parts than the found one always fails, even when the shared
		// parts match. Required "4.1.2" against found "4.1" fails, but required "4.1" against
		// found "4.1.2" passes.
		if(isValidVersion && required.length>found.length) {
			isValidVersion = false;
		}

		if(!isValidVersion) {
			String message = "Invalid Version of General Utility. Minimum Version Required: "+version;
			message += " but found version "+GlobalUtilitySettings.getVersionString();
			webWarn(message,false);
			throw new ClassNotFoundException(message);
		}
	}

	public void requireVersion(final int major, final int minor, final int revision) throws ClassNotFoundException{
		//Verifies the version of the GeneralUtility that this program is using is at least the same version as
		//passed in. major, minor and revision are integers. If a more recent GeneralUtility is found this check succeeds.
		//If it fails a "ClassNotFoundException" is thrown.
		logDebug("Verifying required version \""+major+"."+minor+"."+revision+"\" against found version"+
				" \""+GlobalUtilitySettings.getVersionString()+"\"");

		boolean isValidVersion = false;
		// This overload compares against a fixed 4.0.0 and does not read GlobalUtilitySettings. It
		// passes only for a major below 4, or 4 with a minor below 0, or 4.0 with a revision of 0
		// or less.
		if(major < 4) {
			isValidVersion = true;
		}else if(major == 4) {
			if(minor < 0) {
				isValidVersion = true;
			}else if(minor == 0) {
				if(revision <= 0) {
					isValidVersion = true;
				}
			}
		}

		if(!isValidVersion) {
			String message = "Invalid Version of General Utility. Minimum Version Required: "+major+"."+minor+"."+revision;
			message += " but found version "+GlobalUtilitySettings.getVersionString();
			webWarn(message,false);
			throw new ClassNotFoundException(message);
		}
	}

	/**
	 * Never throws; the declared exception only matches the other requireJar overloads.
	 */
	public void requireJar() throws ClassNotFoundException {
		//Only logs the check; the jar version always passes
		logDebug("Validating use of jar version of GeneralUtility.");
	}

	public void requireJar(final String version) throws ClassNotFoundException {
		//Overloaded variant of requireJar(int,int,int). See method for more info.
		requireJar();
		requireVersion(version);
	}

	public void requireJar(final int major, final int minor, final int revision) throws ClassNotFoundException {
		//Checks the jar and then the required minimum version
		requireJar();
		requireVersion(major,minor,revision);
	}

	@Override
	public String toString() {
		return "GeneralUtility{" + "session=" + session + ", sutil=" + sutil + ", breakpointsEnabled=" + breakpointsEnabled
				+ ", inBreakpoint=" + inBreakpoint + ", debugMode=" + debugMode + ", alwaysWriteToLog=" + alwaysWriteToLog
				+ ", logLevel=" + logLevel + ", startTime=" + startTime + ", mainHeaderMessage=" + mainHeaderMessage
				+ ", mainThread=" + mainThread + ", maxValueLengthForLog=" + maxValueLengthForLog + ", loggingSystemInfo="
				+ loggingSystemInfo + ", defaultDisplayTimeZone=" + defaultDisplayTimeZone + ", userAgents="
				+ (userAgents == null ? null : Arrays.asList(userAgents)) + ", referrers="
				+ (referrers == null ? null : Arrays.asList(referrers)) + ", monitoredVariables=" + monitoredVariables
				+ ", monitoredPrefixes=" + monitoredPrefixes + ", monitoredPostfixes=" + monitoredPostfixes + ", status="
				+ status + ", retryTrackers=" + retryTrackers + ", stackTraceEnabled=" + stackTraceEnabled
				+ ", memoryTrackingEnabled=" + memoryTrackingEnabled + ", stackTrace=" + stackTrace + ", stackTraceMap="
				+ stackTraceMap + ", progressBars=" + progressBars + ", savedMessagesMap=" + savedMessagesMap
				+ ", numMessagesToSave=" + numMessagesToSave + ", objectsAlreadyLogged=" + objectsAlreadyLogged
				+ ", suppressedMessageTypes=" + suppressedMessageTypes + ", scrapeCache=" + scrapeCache + ", visualFormatter="
				+ visualFormatter + ", backgroundThreadLock=" + backgroundThreadLock + ", threadExecutorPool="
				+ threadExecutorPool + ", runningTasks=" + runningTasks + ", dataRecordLogExclusions=" + dataRecordLogExclusions
				+ '}';
	}
}
