/*
 * Stand-in for the scraping engine's DataRecord class, which is not part of this project: a map
 * of extracted values that takes null values.
 */
package com.garvotra.common;

import java.util.HashMap;

public class DataRecord extends HashMap<Object, Object> {
}
