/*
 * Stand-in for the scraping engine's HTTPParameter class, which is not part of this project: one
 * GET or POST parameter of a scrapeable file.
 */
package com.garvotra.common;

public class HTTPParameter {
	private String key;
	private String value;
	private int sequence;
	private String type = "GET";

	public HTTPParameter(String key, String value, int sequence) {
		this.key = key;
		this.value = value;
		this.sequence = sequence;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
