/*
 * Stand-in for the scraping engine's session state, which is not part of this project: it holds
 * the session variables.
 */
package com.garvotra.scraper;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

public class ScrapingSessionState {
	private ConcurrentHashMap<String, Object> variables = new ConcurrentHashMap<String, Object>();

	public AbstractMap<String, Object> getVariables() {
		return variables;
	}
}
