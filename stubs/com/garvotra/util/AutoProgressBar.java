/*
 * Stand-in for the scraping engine's AutoProgressBar class, which is not part of this project. Only the
 * migration annotations name it.
 */
package com.garvotra.util;

public class AutoProgressBar {
}
