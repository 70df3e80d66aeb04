/*
 * Stand-in for the scraping engine's ScrapeableFile class, which is not part of this project.
 * The engine would request the page; here the caller hands in the URL and the raw response
 * (status line, headers, a blank line, the body).
 */
package com.garvotra.scraper;

import com.garvotra.common.HTTPParameter;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ScrapeableFile {
	private String name;
	private String url;
	private String content;
	private List<HTTPParameter> parameters = new ArrayList<HTTPParameter>();

	public ScrapeableFile(String name, String url, String content) {
		this.name = name;
		this.url = url;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public String getCurrentURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getContentAsString() {
		return content;
	}

	/** The code of the status line, or -1 when there is no response. */
	public int getStatusCode() {
		if (content == null || !content.startsWith("HTTP/"))
			return -1;
		return Integer.parseInt(content.split("\\s+")[1]);
	}

	public boolean wasErrorOnRequest() {
		return getStatusCode() < 0 || getStatusCode() >= 400;
	}

	/** The stand-in runs no extractor patterns, so none can fail to match. */
	public boolean noExtractorPatternsMatched() {
		return false;
	}

	/** The POST parameters as "key=value" pairs joined by "&". */
	public String getCurrentPOSTData() {
		String post = "";
		for (HTTPParameter parameter : parameters) {
			if ("POST".equalsIgnoreCase(parameter.getType()))
				post += (post.isEmpty() ? "" : "&") + parameter.getKey() + "=" + parameter.getValue();
		}
		return post;
	}

	public String getLastRequest() {
		String post = getCurrentPOSTData();
		return (post.isEmpty() ? "GET " : "POST ") + url + (post.isEmpty() ? "" : "\r\n\r\n" + post);
	}

	public String resolveRelativeURL(String link) {
		try {
			return new URL(new URL(url), link).toString();
		} catch (Exception e) {
			return link;
		}
	}

	public void addHTTPParameter(HTTPParameter parameter) {
		parameters.add(parameter);
	}

	/** Clears what an earlier form or script set on this file. */
	public void removeAllHTTPHeaders() {
		parameters.clear();
	}
}
