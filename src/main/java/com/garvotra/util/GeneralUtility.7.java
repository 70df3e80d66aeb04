package com.garvotra.util;
import com.belronia.Moved;
import com.belronia.NotMoved;
import com.garvotra.common.DataRecord;
import com.garvotra.common.DataSet;
import com.garvotra.scraper.ScrapingSession;
import com.garvotra.util.generalutility.ProgressBar;
import com.garvotra.util.generalutility.StackTraceObject;
import com.garvotra.util.generalutility.VisualFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Script-facing helper that keeps a stack of progress bars, a timed trace of nested scripts and
 * scraped files, and the web/log message routing. Bar 0 is the main bar and bar 1 the sub bar for
 * the deprecated progress calls.
 */
public class GeneralUtility {
	private ScrapingSession session;

	private List<ProgressBar> progressBars;
	private VisualFormatter visualFormatter;
	private boolean stackTraceEnabled;
	private List<String> stackTrace;
	private Map<String, StackTraceObject> stackTraceMap;
	private int logLevel;
	private int status;
	private boolean alwaysWriteToLog;

	public void addAutoProgressBar(String name, String key, DataSet values) {
		List<String> valueList = new ArrayList<>();
		// Gather the "titles" for each progress bar item
		for (int i = 0; i < values.getNumDataRecords(); i++) {
			DataRecord temp = values.getDataRecord(i);
			// Records with a null value are logged and skipped, so the bar can have fewer titles
			// than the data set has records.
			if (temp.get(key) == null) {
				logError("Null value found in DataRecord when trying to create auto progress bar");
			} else {
				valueList.add(temp.get(key).toString());
			}
		}
		// create progress bar
		com.garvotra.util.generalutility.AutoProgressBar bar = new com.garvotra.util.generalutility.AutoProgressBar(
				this, name, valueList);

		// Replace any existing equal one.
		int index = progressBars.indexOf(bar);
		if (index >= 0) {
			// If you find one, all those that are listed after it are invalid
			// as well
			while (progressBars.size() > index) {
				progressBars.remove(index);
			}
		}
		progressBars.add(bar);
		int index2 = progressBars.indexOf(bar);
		bar.setIndex(index2);
		bar.setProgressBarList(progressBars);
	}

	@NotMoved("Created new addProgressBar methods")
	public ProgressBar createProgressBar() {
		return createProgressBar(null);
	}

	@NotMoved("Created new addProgressBar methods")
	public ProgressBar createProgressBar(int index) {
		return createProgressBar(index, null, 0.0);
	}

	@NotMoved("Created new addProgressBar methods")
	public ProgressBar createProgressBar(String title) {
		return createProgressBar(title, 0.0);
	}

	@NotMoved("Created new addProgressBar methods")
	public ProgressBar createProgressBar(String title, double total) {
		return createProgressBar(progressBars.size(), title, total);
	}

	@NotMoved("Created new addProgressBar methods")
	public ProgressBar createProgressBar(String title, String total) throws NumberFormatException {
		return createProgressBar(progressBars.size(), title, total);
	}

	@NotMoved("Created new addProgressBar methods")
	public ProgressBar createProgressBar(int index, String title, String total) throws NumberFormatException {
		// The total may contain only digits, commas and periods once trimmed. "1,234.5" is
		// accepted, while "-5" or "12 items" throws, because stripping changed the text. A null
		// total throws from trim().
		String temp = total.trim();
		String numValue = temp.replaceAll("[^\\d,.]", "");

		if (temp.equals(numValue)) {
			numValue = formatNumber(numValue);
			double tot = Double.parseDouble(numValue);
			return createProgressBar(index, title, tot);
		} else {
			throw new NumberFormatException("Cannot set progress total to: " + total + ".  Value wasn't a number");
		}
	}

	@NotMoved("Created new addProgressBar methods")
	public ProgressBar createProgressBar(int index, String title, double total) {
		// Inserting shifts every later bar up by one, so every bar's stored index is rewritten
		// below. An index outside 0..size makes the list throw.
		progressBars.add(index, new ProgressBar(this));
		ProgressBar bar = getProgressBar(index);
		bar.setProgressBarList(progressBars);
		// Reset the indexes.
		for (int i = 0; i < progressBars.size(); i++) {
			progressBars.get(i).setIndex(i);
		}
		if (title != null) {
			bar.setTitle(title);
		}
		bar.setProgress(0.0, total);
		return bar;
	}

	public ProgressBar getLastProgressBar() {
		return getProgressBar(progressBars.size() - 1);
	}

	@NotMoved
	public ProgressBar getProgressBar() {
		return getLastProgressBar();
	}

	@Moved(ScrapingSession.class)
	public ProgressBar getProgressBar(int index) {
		// Returns null rather than throwing. The last-bar lookups on an empty list pass -1 and get
		// null.
		if (index >= progressBars.size() || index < 0) {
			return null;
		}
		return progressBars.get(index);
	}

	@NotMoved
	public void removeLastProgressBar() {
		removeProgressBar(progressBars.size() - 1);
	}

	@NotMoved
	public void removeProgressBar() {
		removeLastProgressBar();
	}

	@Moved(ScrapingSession.class)
	public void removeProgressBar(ProgressBar bar) {
		// Relies on the bar's stored index. That index stays correct only because every insert and
		// remove rewrites all indexes.
		removeProgressBar(bar.getIndex());
	}

	@NotMoved
	public void removeProgressBar(int index) {
		// Out-of-range indexes are ignored, so removing from an empty list does nothing.
		if (index >= progressBars.size() || index < 0) {
			return;
		}
		progressBars.remove(index);
		// Reset the indexes.
		for (int i = 0; i < progressBars.size(); i++) {
			progressBars.get(i).setIndex(i);
		}
		// Set the progress bar to reference the "new end"
		if (progressBars.size() > 0) {
			ProgressBar bar = progressBars.get(progressBars.size() - 1);
			if (bar.getTotal() > 0.0) {
				bar.setProgress(bar.getCurrent(), bar.getTotal());
			} else {
				bar.updateProgress();
			}
		}
	}

	@Deprecated
	public void setProgressPercent(double percent) {
		// The deprecated main-bar calls create bar 0 on demand, so they never see a null bar.
		if (progressBars.size() == 0) {
			createProgressBar();
		}
		getProgressBar(0).setPercent(percent);
	}

	@Deprecated
	public void setProgress(double current) {
		if (progressBars.size() == 0) {
			createProgressBar();
		}
		getProgressBar(0).setProgress(current);
	}

	@Deprecated
	public void setProgress(double current, double total) {
		if (progressBars.size() == 0) {
			createProgressBar();
		}
		getProgressBar(0).setProgress(current, total);
	}

	@Deprecated
	public void setProgressTotalRecords(double total) {
		if (progressBars.size() == 0) {
			createProgressBar();
		}
		getProgressBar(0).setTotal(total);
	}

	@Deprecated
	public void addToProgress(double amount) {
		if (progressBars.size() == 0) {
			createProgressBar();
		}
		getProgressBar(0).add(amount);
	}

	@Deprecated
	public double getProgress() {
		if (progressBars.size() == 0) {
			createProgressBar();
		}
		return getProgressBar(0).getPercent();
	}

	@Deprecated
	public void setProgressBarTitle(String title) {
		if (progressBars.size() == 0) {
			createProgressBar();
		}
		getProgressBar(0).setTitle(title);
	}

	@Deprecated
	public String getProgressBarTitle() {
		if (progressBars.size() == 0) {
			createProgressBar();
		}
		return getProgressBar(0).getTitle();
	}

	@Deprecated
	public void setSubProgressPercent(double percent) {
		// Creates bars until both the main bar and the sub bar exist.
		while (progressBars.size() < 2) {
			createProgressBar();
		}
		getProgressBar(1).setPercent(percent);
	}

	@Deprecated
	public void setSubProgress(double current) {
		while (progressBars.size() < 2) {
			createProgressBar();
		}
		getProgressBar(1).setProgress(current);
	}

	@Deprecated
	public void setSubProgress(double current, double total) {
		while (progressBars.size() < 2) {
			createProgressBar();
		}
		getProgressBar(1).setProgress(current, total);
	}

	@Deprecated
	public void setSubProgressTotalRecords(double total) {
		while (progressBars.size() < 2) {
			createProgressBar();
		}
		getProgressBar(1).setTotal(total);
	}

	@Deprecated
	public void addToSubProgress(double amount) {
		while (progressBars.size() < 2) {
			createProgressBar();
		}
		getProgressBar(1).add(amount);
	}

	@Deprecated
	public double getSubProgress() {
		while (progressBars.size() < 2) {
			createProgressBar();
		}
		return getProgressBar(1).getPercent();
	}

	@Deprecated
	public void setSubProgressBarTitle(String title) {
		while (progressBars.size() < 2) {
			createProgressBar();
		}
		getProgressBar(1).setTitle(title);
	}

	@Deprecated
	public String getSubProgressBarTitle() {
		while (progressBars.size() < 2) {
			createProgressBar();
		}
		return getProgressBar(1).getTitle();
	}

	@Deprecated
	public void clearSubProgress() {
		// Removes every bar from index 1 onward, leaving only the main bar.
		while (progressBars.size() >= 2) {
			removeLastProgressBar();
		}
	}

	@Deprecated
	public String getRemainingTime() {
		if (progressBars.size() == 0) {
			createProgressBar();
		}
		long rem = getProgressBar(0).getRemainingTime();
		return calculateTimeFromNanoSeconds(rem, false);
	}

	@Moved(value = ProgressBar.class, note = "Moved to the class that uses it, may change this later")
	public String calculateTimeFromNanoSeconds(long nanosecondTime, boolean showBelowSeconds) {
		String result = "";
		long nanoseconds = nanosecondTime;
		long microseconds = nanoseconds / 1000l;
		nanoseconds -= microseconds * 1000l;
		long milliseconds = microseconds / 1000l;
		microseconds -= milliseconds * 1000l;
		long seconds = milliseconds / 1000l;
		milliseconds -= seconds * 1000l;
		long minutes = seconds / 60l;
		seconds -= minutes * 60l;
		long hours = minutes / 60l;
		minutes -= hours * 60l;
		long days = hours / 24l;
		hours -= days * 24l;
		long months = days / 30l;
		days -= months * 30l;
		long years = months / 12l;
		months -= years * 12l;
		if (years != 0) {
			result += (result.length() > 0 ? ", " : "") + years + " year" + (years > 1 ? "s" : "");
		}
		if (months != 0) {
			result += (result.length() > 0 ? ", " : "") + months + " month" + (months > 1 ? "s" : "");
		}
		if (days != 0) {
			result += (result.length() > 0 ? ", " : "") + days + " day" + (days > 1 ? "s" : "");
		}
		if (hours != 0) {
			result += (result.length() > 0 ? ", " : "") + hours + " hour" + (hours > 1 ? "s" : "");
		}
		if (minutes != 0) {
			result += (result.length() > 0 ? ", " : "") + minutes + " minute" + (minutes > 1 ? "s" : "");
		}
		if (seconds != 0) {
			result += (result.length() > 0 ? ", " : "") + seconds + " second" + (seconds > 1 ? "s" : "");
		}
		if (milliseconds != 0 && showBelowSeconds) {
			result += (result.length() > 0 ? ", " : "") + milliseconds + " ms";
		}
		if (microseconds != 0 && showBelowSeconds) {
			result += (result.length() > 0 ? ", " : "") + microseconds + " ps";
		}
		if (nanoseconds != 0 && showBelowSeconds) {
			result += (result.length() > 0 ? ", " : "") + nanoseconds + " ns";
		}

		return result.trim();
	}

	public void setStackTraceEnabled(boolean enabled) {
		stackTraceEnabled = enabled;
	}

	public boolean isStackTraceEnabled() {
		return stackTraceEnabled;
	}

	private boolean memoryTrackingEnabled;

	public void setMemoryTrackingEnabled(boolean enabled) {
		memoryTrackingEnabled = enabled;
	}

	public boolean isMemoryTrackingEnabled() {
		return memoryTrackingEnabled;
	}

	public void scrapeFile(String file) {
		if (isStackTraceEnabled()) {
			String key = "Scrapeable File - " + file;
			addToStack(key);
			try {
				// Exceptions are logged and not rethrown, so the stack is still popped below even
				// when the scrape fails.
				session.scrapeFile(file);
			} catch (Exception e) {
				logError(e);
			}
			removeFromStack(key);
		} else {
			try {
				session.scrapeFile(file);
			} catch (Exception e) {
				logError(e);
			}
		}
	}

	public void scrapeString(String file, String content) {
		if (isStackTraceEnabled()) {
			String key = "Scrapeable File - " + file;
			addToStack(key);
			try {
				session.scrapeString(file, content);
			} catch (Exception e) {
				logError(e);
			}
			removeFromStack(key);
		} else {
			try {
				session.scrapeString(file, content);
			} catch (Exception e) {
				logError(e);
			}
		}
	}

	public void enterScript(String script) {
		startScript(script);
	}

	public void startScript(String script) {
		if (isStackTraceEnabled()) {
			String key = "Script: " + script;
			addToStack(key);
		}
	}

	public void exitScript(String script) {
		endScript(script);
	}

	public void endScript(String script) {
		if (isStackTraceEnabled()) {
			String key = "Script: " + script;
			removeFromStack(key);
		}
	}

	private void stopLastTimeCount() {
		if (stackTrace.size() == 0) {
			return;
		}
		String key = stackTrace.get(stackTrace.size() - 1);
		StackTraceObject traceObject = stackTraceMap.get(key);
		traceObject.stop();
	}

	private void startLastTimeCount() {
		if (stackTrace.size() == 0) {
			return;
		}
		String key = stackTrace.get(stackTrace.size() - 1);
		StackTraceObject traceObject = stackTraceMap.get(key);
		traceObject.start();
	}

	private void incrementStackTraceCount(String key) {
		StackTraceObject traceObject = stackTraceMap.get(key);
		if (traceObject == null) {
			return;
		}
		traceObject.enter();
	}

	private void addToStack(String item) {
		// Timing is exclusive. The current top's timer is paused while a nested entry runs, so
		// each entry only counts time spent directly in it.
		stopLastTimeCount();
		// One StackTraceObject is kept per key for the whole session. Repeated entries of the same
		// script or file add to the same counts and time.
		StackTraceObject traceObject = stackTraceMap.get(item);
		if (traceObject == null) {
			traceObject = new StackTraceObject(this);
			traceObject.setName(item);
			stackTraceMap.put(item, traceObject);
		}
		traceObject.enter();
		stackTrace.add(item);
		startLastTimeCount();
	}

	private void removeFromStack(String item) {
		if (stackTrace.size() == 0) {
			return;
		}
		String last = stackTrace.get(stackTrace.size() - 1);
		// Pops entries until the requested key is on top, then pops that one too. If the key is
		// not on the stack, the loop stops at one entry and the final pop empties the stack. Each
		// pop stops the popped entry's timer and restarts the one that is now on top.
		while (!last.equals(item) && stackTrace.size() > 1) {
			stopLastTimeCount();
			stackTrace.remove(stackTrace.size() - 1);
			last = stackTrace.get(stackTrace.size() - 1);
			startLastTimeCount();
		}
		stopLastTimeCount();
		stackTrace.remove(stackTrace.size() - 1);
		startLastTimeCount();
	}

	@Moved(ScrapingUtil.class)
	public double linear(double number, double minIn, double maxIn, double minOut, double maxOut) {
		double inRange = maxIn - minIn;
		double outRange = maxOut - minOut;
		// A near-zero input range (|range| <= 1e-9) would divide by zero, so maxOut is returned
		// with a warning.
		if (inRange <= 0.000000001 && inRange >= -0.000000001) {
			logWarn("Bad range on linear interpolation.  Min and Max in values were the same.");
			return maxOut;
		}
		// There is no clamping. linear(5, 0, 10, 100, 200) gives 150, and an input of 20
		// extrapolates to 300.
		number = ((number - minIn) * outRange / inRange) + minOut;
		return number;
	}

	@NotMoved("Use one of the other webMessage Options")
	public void webError() {
		webError("");
	}

	@NotMoved("Use one of the other webMessage Options")
	public void webError(boolean saveMessage) {
		webError("", saveMessage);
	}

	@Moved(ScrapingSession.class)
	public void webError(Object messageHeader) {
		webError(messageHeader, (DataRecord) null);
	}

	@Moved(ScrapingSession.class)
	public void webError(Object messageHeader, boolean saveMessage) {
		webError(messageHeader, null, saveMessage);
	}

	@NotMoved("Use one of the other webMessage Options -- May add a future version ")
	public void webError(Object messageHeader, DataRecord dataRecord) {
		webError(messageHeader, dataRecord, true);
	}

	/**
	 * Errors are saved by default from the shorter overloads, and set status bit 0x08 when saved.
	 * Warnings use 0x04, messages 0x02 and debug 0x01. The bits accumulate by OR.
	 */
	public void webError(Object messageHeader, DataRecord dataRecord, boolean saveMessage) {
		// The record's fields are added for the whole call and removed at the end, so the header
		// can refer to them.
		addDataRecordFields(dataRecord);
		if (saveMessage)
			status |= 0x08;
		// Only server mode on an edition other than Professional writes to the web interface.
		// Every other case goes to the log.
		if (isServerMode() && !isProfessionalEdition()) {
			String message = "";
			try {
				message += buildWebMessage(visualFormatter.getCSSStyle("errormessage"), messageHeader);

				// Only this message's own HTML is saved. What is shown also includes the
				// previously saved messages appended after it.
				String temp = message;
				message += getSavedMessages();
				if (saveMessage) {
					saveMessage(temp, 4);
				}
				session.setErrorMessage(message);
				log("Sent error message to web message");
			} catch (Exception e) {
				log("Attempted to write error to the web interface.");
				log("Text was: " + message);
				log("Message: " + e.getMessage());
			}
		} else {
			// The log level is switched to 4 (error) just for these lines and then restored.
			// Warnings use 3, messages 2 and debug 1.
			int logLevel = getLogLevel();

			setLogLevel(4);
			log("Running in Workbench/Command Line Mode or on Professional Edition, error sent to log instead of web interface.");
			logMonitoredVariables(messageHeader);
			setLogLevel(logLevel);
		}

		// With alwaysWriteToLog on Enterprise server mode, the message also goes to the log in
		// addition to the web interface.
		if (isServerMode() && isEnterpriseEdition() && alwaysWriteToLog) {
			int logLevel = getLogLevel();

			setLogLevel(4);
			log("Logging in both web interface and log");
			logMonitoredVariables(messageHeader);
			setLogLevel(logLevel);
		}

		removeDataRecordFields(dataRecord);
	}

	public void webWarn() {
		webWarn("");
	}

	public void webWarn(boolean saveMessage) {
		webWarn("", saveMessage);
	}

	@Moved(ScrapingSession.class)
	public void webWarn(Object messageHeader) {
		webWarn(messageHeader, (DataRecord) null);
	}

	@Moved(ScrapingSession.class)
	public void webWarn(Object messageHeader, boolean saveMessage) {
		webWarn(messageHeader, null, saveMessage);
	}

	public void webWarn(Object messageHeader, DataRecord dataRecord) {
		webWarn(messageHeader, dataRecord, true);
	}

	/**
	 * Like webError, warnings are saved by default from the shorter overloads.
	 */
	public void webWarn(Object messageHeader, DataRecord dataRecord, boolean saveMessage) {
		addDataRecordFields(dataRecord);
		if (saveMessage)
			status |= 0x04;
		if (isServerMode() && !isProfessionalEdition()) {
			String message = "";
			try {
				message += buildWebMessage(visualFormatter.getCSSStyle("warnmessage"), messageHeader);

				String temp = message;
				message += getSavedMessages();
				if (saveMessage) {
					saveMessage(temp, 3);
				}
				session.setErrorMessage(message);
				log("Sent warning message to web message");
			} catch (Exception e) {
				log("Attempted to write warning to the web interface.");
				log("Text was: " + message);
				log("Message: " + e);
			}
		} else {
			int logLevel = getLogLevel();

			setLogLevel(3);
			log("Running in Workbench/Command Line Mode or on Professional Edition, warning sent to log instead of web interface.");
			logMonitoredVariables(messageHeader);
			setLogLevel(logLevel);
		}

		if (isServerMode() && isEnterpriseEdition() && alwaysWriteToLog) {
			int logLevel = getLogLevel();

			setLogLevel(3);
			log("Logging in both web interface and log");
			logMonitoredVariables(messageHeader);
			setLogLevel(logLevel);
		}

		removeDataRecordFields(dataRecord);
	}

	public void webMessage() {
		webMessage("");
	}

	public void webMessage(boolean saveMessage) {
		webMessage("", saveMessage);
	}

	@Moved(ScrapingSession.class)
	public void webMessage(Object messageHeader) {
		webMessage(messageHeader, (DataRecord) null);
	}

	@Moved(ScrapingSession.class)
	public void webMessage(Object messageHeader, boolean saveMessage) {
		webMessage(messageHeader, null, saveMessage);
	}

	/**
	 * Unlike errors and warnings, plain messages are not saved unless requested.
	 */
	public void webMessage(Object messageHeader, DataRecord dataRecord) {
		webMessage(messageHeader, dataRecord, false);
	}

	public void webMessage(Object messageHeader, DataRecord dataRecord, boolean saveMessage) {
		addDataRecordFields(dataRecord);
		if (saveMessage)
			status |= 0x02;
		if (isServerMode() && !isProfessionalEdition()) {
			String message = "";
			try {
				message += buildWebMessage(visualFormatter.getCSSStyle("infomessage"), messageHeader);

				String temp = message;
				message += getSavedMessages();
				if (saveMessage) {
					saveMessage(temp, 2);
				}
				session.setErrorMessage(message);
				log("Sent message to web message");
			} catch (Exception e) {
				log("Attempted to write message to the web interface.");
				log("Text was: " + message);
				log("Message: " + e.getMessage());
			}
		} else {
			int logLevel = getLogLevel();

			setLogLevel(2);
			log("Running in Workbench/Command Line Mode or on Professional Edition, message sent to log instead of web interface.");
			logMonitoredVariables(messageHeader);
			setLogLevel(logLevel);
		}

		if (isServerMode() && isEnterpriseEdition() && alwaysWriteToLog) {
			int logLevel = getLogLevel();

			setLogLevel(2);
			log("Logging in both web interface and log");
			logMonitoredVariables(messageHeader);
			setLogLevel(logLevel);
		}

		removeDataRecordFields(dataRecord);
	}

	public void webDebug() {
		webDebug("");
	}

	public void webDebug(boolean saveMessage) {
		webDebug("", saveMessage);
	}

	@Moved(ScrapingSession.class)
	public void webDebug(Object messageHeader) {
		webDebug(messageHeader, (DataRecord) null);
	}

	@Moved(ScrapingSession.class)
	public void webDebug(Object messageHeader, boolean saveMessage) {
		webDebug(messageHeader, null, saveMessage);
	}

	/**
	 * Debug messages are not saved unless requested.
	 */
	public void webDebug(Object messageHeader, DataRecord dataRecord) {
		webDebug(messageHeader, dataRecord, false);
	}

	public void webDebug(Object messageHeader, DataRecord dataRecord, boolean saveMessage) {
		addDataRecordFields(dataRecord);
		if (saveMessage)
			status |= 0x01;
		if (isServerMode() && !isProfessionalEdition()) {
			String message = "";
			try {
				message += buildWebMessage(visualFormatter.getCSSStyle("debugmessage"), messageHeader);

				String temp = message;
				message += getSavedMessages();
				if (saveMessage) {
					saveMessage(temp, 1);
				}
				session.setErrorMessage(message);
				log("Sent message to web message");
			} catch (Exception e) {
				log("Attempted to write message to the web interface.");
				log("Text was: " + message);
				log("Message: " + e.getMessage());
			}
		} else {
			int logLevel = getLogLevel();

			setLogLevel(1);
			log("Running in Workbench/Command Line Mode or on Professional Edition, message sent to log instead of web interface.");
			logMonitoredVariables(messageHeader);
			setLogLevel(logLevel);
		}

		if (isServerMode() && isEnterpriseEdition() && alwaysWriteToLog) {
			int logLevel = getLogLevel();

			setLogLevel(1);
			log("Logging in both web interface and log");
			logMonitoredVariables(messageHeader);
			setLogLevel(logLevel);
		}

		removeDataRecordFields(dataRecord);
	}

	public String buildWebMessage(String mainDivStyle, Object messageHeader) {
		return buildWebMessage(mainDivStyle, messageHeader, true);
	}

	/**
	 * The border is on by default in the two-argument form, and the final flag is passed as true.
	 */
	public String buildWebMessage(String mainDivStyle, Object messageHeader, boolean useBorder) {
		return buildWebMessage(mainDivStyle, messageHeader, useBorder, true);
	}

}
