/*
 * Stand-in for the scraping engine's ScrapingSession class, which is not part of this project.
 * It keeps only what GeneralUtility calls: session variables in a map, log lines printed at a
 * level, cookies, the web interface's message and a real download.
 */
package com.garvotra.scraper;

import com.garvotra.util.ProxyServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class ScrapingSession {
	private static final String[] LEVEL_NAMES = { "", "DEBUG", "INFO", "WARN", "ERROR" };

	private String name;
	private ScrapingSessionState state = new ScrapingSessionState();
	private int loggingLevel = 2;
	private List<Cookie> cookies = new ArrayList<Cookie>();
	private String errorMessage;

	public ScrapingSession(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ScrapingSessionState getScrapingSessionState() {
		return state;
	}

	public Object getVariable(String key) {
		return state.getVariables().get(key);
	}

	/** A null value clears the variable. */
	public void setVariable(String key, Object value) {
		if (value == null)
			state.getVariables().remove(key);
		else
			state.getVariables().put(key, value);
	}

	public void log(Object message) {
		logAt(2, message);
	}

	public void logDebug(Object message) {
		logAt(1, message);
	}

	public void logInfo(Object message) {
		logAt(2, message);
	}

	public void logWarn(Object message) {
		logAt(3, message);
	}

	public void logError(Object message) {
		logAt(4, message);
	}

	private void logAt(int level, Object message) {
		if (level >= loggingLevel)
			System.out.println(name + " " + LEVEL_NAMES[level] + ": " + message);
	}

	/** 1 debug, 2 info, 3 warn, 4 error. */
	public int getLoggingLevel() {
		return loggingLevel;
	}

	public void setLoggingLevel(int level) {
		loggingLevel = level;
	}

	/** Nobody presses stop in this stand-in. */
	public boolean shouldStopScraping() {
		return false;
	}

	/** No breakpoint is ever requested from outside in this stand-in. */
	public boolean getShouldBreakpoint() {
		return false;
	}

	/** The workbench would pause here until the user resumes; the stand-in goes on at once. */
	public void breakpoint() {
		log("Breakpoint reached; the stand-in engine resumes at once");
	}

	public Cookie[] getCookies() {
		return cookies.toArray(new Cookie[cookies.size()]);
	}

	public void setCookie(String domain, String name, String value) {
		BasicClientCookie cookie = new BasicClientCookie(name, value);
		cookie.setDomain(domain);
		cookies.add(cookie);
	}

	/** The message the web interface shows for this session. */
	public void setErrorMessage(String message) {
		errorMessage = message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void downloadFile(String url, String path) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}

	/** The engine runs scripts, scrapes files and strings; the stand-in only logs the request. */
	public void executeScript(String scriptName) {
		log("Executing script: " + scriptName);
	}

	public void scrapeFile(String fileName) {
		log("Scraping file: " + fileName);
	}

	public void scrapeString(String fileName, String content) {
		log("Scraping file: " + fileName + " from a string of " + content.length() + " characters");
	}

	public String getCharacterSet() {
		return "UTF-8";
	}

	/** No proxy is set up in this stand-in. */
	public String getExternalProxyHost() {
		return null;
	}

	public String getExternalNTProxyHost() {
		return null;
	}

	public String getExternalProxyPort() {
		return null;
	}

	public ProxyServer getCurrentProxyServerFromPool() {
		return null;
	}
}
