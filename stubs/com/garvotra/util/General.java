/*
 * Stand-in for the scraping engine's General class, which is not part of this project.
 */
package com.garvotra.util;

public class General {
	public static final String CRLF = "\r\n";
}
