/*
 * Stand-in for the scraping engine's FileUtils class, which is not part of this project. Only the
 * migration annotations name it.
 */
package com.garvotra.util;

public class FileUtils {
}
