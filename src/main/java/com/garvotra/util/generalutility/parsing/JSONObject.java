/*
 * Parses JSON-like text into a tree of JSONObject instances that hold every scalar as a string.
 * initialize creates the storage and strips the outer braces, then parseJSON scans character by
 * character with quote and escape states and brace and bracket depth counters. At the top level it
 * splits on ',' and ':' into keys and values. Nested object text is kept raw and parsed by a child
 * object in addValue, and arrays become child objects keyed "0", "1", and so on through
 * addArrayValue. initialize must run before any getter, since the maps are created there. The
 * getters convert the stored strings.
 */
package com.garvotra.util.generalutility.parsing;

import com.garvotra.util.GeneralUtility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class JSONObject {

	private GeneralUtility util;
	private Map<String, Object> values;
	/**
	 * Names the keys whose value is a child JSONObject, either a nested object or an array. The
	 * getters check it before casting to String.
	 */
	private Set<String> objectKeys;
	private boolean sort;
	
	public JSONObject(GeneralUtility util) {
		this.util = util;
	}
	
	public void initialize(String jsonString, boolean sorted) {
		this.sort = sorted;
		if (sorted == false) {
			values = new HashMap<String, Object>();
		} else {
			// With sorting on, two keys that both parse as int are compared as numbers, so array
			// indexes order "2" before "10". Any other pair falls back to string order.
			values = new TreeMap<String, Object>(new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					int result;
					try {
						result = Integer.compare(Integer.parseInt(s1), Integer.parseInt(s2));
						// Keys of the same number, such as "007" and "7", stay apart by string order.
						if (result == 0) result = s1.compareTo(s2);
					} catch (Exception e) {
						result = s1.compareTo(s2);
					}
					return result;
				}
			});
		}
		objectKeys = new HashSet<String>();
		
		if (jsonString == null) return;
		jsonString = jsonString.trim();
		// Removes the first and last characters, assuming the text also ends with '}'.
		if (jsonString.startsWith("{")) jsonString = jsonString.substring(1, jsonString.length() - 1);
		parseJSON(jsonString);
	}
	
	private void parseJSON(String text) {
		parseJSON(text, null);
	}
	
	private void parseJSON(String text, String defaultKey) {
		if (text == null) return;
		text = text.trim();
		
		final int IN_QUOTE = 0,
				ESCAPED_IN_QUOTE = 1,
				ESCAPED_OUT_OF_QUOTE = 2,
				OUT_OF_QUOTE = 3;
		int depth = 0, arrayDepth = 0;
		
		int state = OUT_OF_QUOTE;
		String key = defaultKey;
		String value;
		boolean wasArray = false;
		List<String> arrayValues = new ArrayList<String>();
		String token = "";
		char quoteType = '"';
		// Set by a quoted string at the top level, so an empty string still counts as an array element.
		boolean quoted = false;
		
		for (int i = 0; i < text.length() && !util.getSession().shouldStopScraping(); i++) {
			util.waitForBreakpoint();
			char current = text.charAt(i);
			char next;
			if (i < (text.length() - 1)) {
				// Finds the next non-space character. The text was trimmed, so one always exists
				// before the last index.
				next = text.substring(i + 1).trim().charAt(0);
			} else {
				next = ' ';
			}
			
			if (state == IN_QUOTE) {
				if (current == '\\') {
					if (depth > 0) token += current;
					state = ESCAPED_IN_QUOTE;
				} else if (current != quoteType) {
					token += current;
				} else if (current == quoteType && i < (text.length() - 1) && 
						!(next == ',' || next == ':' || next == '}' || next == ']')) {
					token += current;
				} else {
					if (depth > 0) token += current;
					state = OUT_OF_QUOTE;
				}
			} else if (state == OUT_OF_QUOTE) {
				boolean failedTests = false;
				if (current == '\\' && depth == 0) {
					state = ESCAPED_OUT_OF_QUOTE;
				} else if (current == '{') {
					token += current;
					depth++;
				} else if (current == '}') {
					token += current;
					depth--;
				} else if (current == '[') {
					// A '[' at the start of a value marks it as an array. Outer brackets are
					// dropped at the top level, while inner ones stay in the text of an element.
					if (token.trim().length() == 0) wasArray = true;
					if (arrayDepth > 0 || depth > 0) token += current;
					arrayDepth++;
				} else if (current == ']') {
					if (arrayDepth > 1 || depth > 0) token += current;
					arrayDepth--;
				} else if (depth > 0 && (current == '"' || current == '\'')) {
					// A string inside a nested object is kept as it stands, quotes and escapes
					// included, for the child parse; braces and brackets in it move no depth.
					token += current;
					quoteType = current;
					state = IN_QUOTE;
				} else if (depth > 0 || arrayDepth > 1 || 
						!(current == ',' || current == ':' || current == '\'' || current == '"')) {
					token += current;
				} else if (current == '"' || current == '\'') {
					quoteType = current;
					state = IN_QUOTE;
					quoted = true;
				} else {
					failedTests = true;
				}
				
				// The first top-level ',' or ':' ends a key, and the next one ends its value. For
				// example, "a":[1,2],"b":3 gives key a with elements 1 and 2 flushed at the ','
				// after ']', then b=3 stored at the end of the text.
				if (failedTests) {
					if (key == null) {
						key = token.trim();
						token = "";
					} else if (depth == 0) {
						value = token.trim();
						if (wasArray || arrayValues.size() > 0) {
							// Empty tokens are skipped unless they came from a quoted string, so
							// "[]" gives an empty array but [""] gives one element "".
							if (value.length() > 0 || quoted) arrayValues.add(value);
							if (arrayDepth == 0) {
								addArrayValue(key, arrayValues.toArray(new String[arrayValues.size()]));
								arrayValues.clear();
								wasArray = false;
							}
						} else {
							if (arrayValues.size() > 0) {
								addArrayValue(key, arrayValues.toArray(new String[arrayValues.size()]));
								arrayValues.clear();
								wasArray = false;
							} else {
								addValue(key, value);
							}
						}
						// Inside an array the key is kept, so each comma adds another element
						// under it.
						if (arrayDepth == 0) key = null;
						value = null;
						token = "";
					}
					quoted = false;
				}
			} else if (state == ESCAPED_IN_QUOTE || state == ESCAPED_OUT_OF_QUOTE) {
				// Escapes decode the same inside and outside quotes; inside a nested object they are
				// kept as they stand for the child parse.
				if (depth > 0) {
					token += current;
				} else if (current == 'n') {
					token += '\n';
				} else if (current == 't') {
					token += '\t';
				} else if (current == 'r') {
					token += '\r';
				} else if (current == 'b') {
					token += '\b';
				} else if (current == 'f') {
					token += '\f';
				} else if (current == 'u') {
					try {
						token += (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
					} catch (Exception e) {
						util.logError(e);
					}
					i += 4;
				} else {
					token += current;
				}
				state = state == ESCAPED_IN_QUOTE ? IN_QUOTE : OUT_OF_QUOTE;
			}
		}
		// The last value has no separator after it, so it is stored here once the loop ends.
		if (key != null) {
			value = token.trim();
			if (wasArray || arrayValues.size() > 0) {
				if (value.length() > 0 || quoted) arrayValues.add(value);
				addArrayValue(key, arrayValues.toArray(new String[arrayValues.size()]));
				arrayValues.clear();
			} else {
				addValue(key, value);
			}
		}
	}
	
	private void addValue(String key, String value) {
		Object storeable = value;
		util.logDebug("Saving Key: " + key);
		util.logDebug("With Value: " + value);
		// Text starting with '{' is parsed into a child with the same sort setting. Array elements
		// that are objects take this path as well.
		if (value.trim().startsWith("{")) {
			this.objectKeys.add(key);
			JSONObject storeableJSON = new JSONObject(this.util);
			storeableJSON.initialize(value, sort);
			storeable = storeableJSON;
		}
		values.put(key, storeable);
	}
	
	private void addArrayValue(String key, String[] values) {
		JSONObject storeable = new JSONObject(this.util);
		storeable.initialize(null, sort);
		this.objectKeys.add(key);
		util.logDebug("Saving Array With Key: " + key);
		for (int i = 0; i < values.length; i++) {
			String value = values[i];
			String index = i + "";
			// Elements are stored under their index as a string, starting at "0".
			storeable.addValue(index, value);
		}
		this.values.put(key, storeable);
	}
	
	public boolean isJSONObject(String key) {
		return objectKeys.contains(key);
	}
	
	public String getStringValue(String key) {
		return getString(key);
	}
	
	public String getString(String key) {
		if (isJSONObject(key)) return null;
		
		Object value = values.get(key);
		String result = null;
		// Returns null for a missing key or for a child object.
		if (value != null) result = value + "";
		
		return result;
	}
	
	public boolean getBooleanValue(String key) throws IllegalArgumentException {
		return getBoolean(key);
	}
	
	public boolean getBoolean(String key) throws IllegalArgumentException {
		if (isJSONObject(key)) {
			throw new IllegalArgumentException("Value for key " + key + 
					" is a JSON object and cannot be converted to a boolean");
		}
		
		// A missing key gives null, which ends in IllegalArgumentException. Only "true" or "false"
		// in any case are accepted.
		String value = values.get(key) == null ? null : (String) values.get(key);
		if ("true".equalsIgnoreCase(value)) {
			return true;
		} else if ("false".equalsIgnoreCase(value)) {
			return false;
		} else {
			throw new IllegalArgumentException("Value for key " + key + 
					" must be true/false to convert to boolean, and was: " + value);
		}
	}
	
	public int getIntValue(String key) throws IllegalArgumentException {
		return getInt(key);
	}
	
	public int getInt(String key) throws IllegalArgumentException {
		if (isJSONObject(key)) {
			throw new IllegalArgumentException("Value for key " + key + 
					" is a JSON object and cannot be converted to an integer");
		}
		
		String value = values.get(key) == null ? null : (String) values.get(key);
		// A missing key passes null, so parseInt throws NumberFormatException.
		return Integer.parseInt(value);
	}
	
	public double getDoubleValue(String key) throws IllegalArgumentException {
		return getDouble(key);
	}
	
	public double getDouble(String key) throws IllegalArgumentException {
		if (isJSONObject(key)) {
			throw new IllegalArgumentException("Value for key " + key +
					" is a JSON object and cannot be converted to a double");
		}
		
		String value = values.get(key) == null ? null : (String) values.get(key);
		return Double.parseDouble(value);
	}
	
	public float getFloatValue(String key) throws IllegalArgumentException {
		return getFloat(key);
	}
	
	public float getFloat(String key) throws IllegalArgumentException {
		if (isJSONObject(key)) {
			throw new IllegalArgumentException("Value for key " + key + 
					" is a JSON object and cannot be converted to a float");
		}
		
		String value = values.get(key) == null ? null : (String) values.get(key);
		return Float.parseFloat(value);
	}
	
	public JSONObject getJSONObject(String key) {
		if (!isJSONObject(key)) return null;
		return (JSONObject) values.get(key);
	}
	
	public Object get(String key) {
		return values.get(key);
	}
	
	public Map<String, Object> getObjectValuesMap() {
		// Returns the live map, so any change to it changes this object.
		return this.values;
	}
	
	public Iterator<String> iterator() {
		return getObjectValuesMap().keySet().iterator();
	}
	
	public int size() {
		return getObjectValuesMap().keySet().size();
	}
	
	public Set<String> getJSONObjectKeys() {
		return this.objectKeys;
	}
	
	@Override
	public String toString() {
		return getJSONString(this, 0);
	}
	
	public String getJSONString(JSONObject jsonObject, int depth) {
		String result = "";
		String indent = "";
		// Each level adds depth dashes and a space, and children are printed at depth + 2. For
		// example, a => {b:1} prints " a =>\n-- b => 1", with no newline after the last line.
		for (int i = 0; i < depth; i++) {
			indent += "-";
		}
		indent += " ";
		List keys = util.sortSet(jsonObject.getObjectValuesMap().keySet());
		for (int i = 0; i < keys.size(); i++) {
			if (i != 0) result += "\n";
			String key = (String) keys.get(i);
			if (jsonObject.isJSONObject(key)) {
				result += indent + key + " =>\n" + 
						getJSONString(jsonObject.getJSONObject(key), depth + 2);
			} else {
				result += indent + key + " => " + jsonObject.getStringValue(key);
			}
		}
		
		return result;
		
	}

}
