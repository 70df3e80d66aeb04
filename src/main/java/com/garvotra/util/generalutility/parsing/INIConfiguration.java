/*
 * Keeps INI-style settings in memory as a map from a section and key pair to a string value,
 * filled from a file or from given text, and writes them back on request. Loading trims each line,
 * skips blank lines and lines starting with ';', takes "[name]" as the current section and splits
 * other lines at the first '='. The getters fall back to a default, and a missing key with a
 * non-null default is stored and marks the settings modified. The no-argument saveSettings writes
 * to the path given at construction only when a change was made since the last load or save.
 */
package com.garvotra.util.generalutility.parsing;

import com.garvotra.util.GeneralUtility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class INIConfiguration {

	/**
	 * Holds every setting. There is one entry per section and key, and a later duplicate replaces
	 * an earlier one.
	 */
	private Map<SectionPair, String> keyPairs;
	private String iniFilePath;
	/**
	 * Set by addSetting and deleteSetting when the map actually changes, and cleared by a
	 * successful save. saveSettings() uses it to skip writing when nothing changed.
	 */
	private boolean modified;
	private GeneralUtility util;
	
	public static final String DEFAULT_SECTION = "Root";

	/**
	 * Map key for one setting. Sections and keys are compared case-sensitively, so "Root" and
	 * "root" are different sections.
	 */
	private class SectionPair {

		public String section;
		public String key;
		
		public SectionPair() {
			this.section = "";
			this.key = "";
		}
		
		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o instanceof SectionPair) {
				SectionPair other = (SectionPair) o;
				result = (this.section.equals(other.section) && this.key.equals(other.key));
			}
			return result;
		}
		
		@Override
		public int hashCode() {
			// Hashes the joined text, so ("ab","c") and ("a","bc") share a hash. equals still
			// tells them apart, so the map stays correct.
			return (section + key).hashCode();
		}
		
		@Override
		public String toString() {
			return section + "|-|" + key;
		}
	}
	
	/**
	 * Constructor for the datatype
	 * @param iniPath
	 * @throws IOException
	 */
	public INIConfiguration(GeneralUtility utility, String iniPath) throws IOException {
		this.util = utility;
		modified = false;
		keyPairs = new HashMap<SectionPair, String>();
		iniFilePath = iniPath;
		// A missing file is not an error. It leaves an empty configuration that the first save
		// creates.
		if (new File(iniPath).exists()) loadFile(iniPath);
	}
	
	public INIConfiguration(GeneralUtility utility, String iniPath, String iniText) throws IOException {
		this.util = utility;
		modified = false;
		keyPairs = new HashMap<SectionPair, String>();
		iniFilePath = iniPath;
		PrintWriter out = null;
		// The text is parsed by first writing it to a temporary file, so a file already at
		// iniPath is left as it is until the next save.
		File textFile = File.createTempFile("ini", null);
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(textFile)));
			out.println(iniText);
		} catch (Exception e) {
			// A failed write is only printed. The constructor goes on and loads whatever reached
			// the temporary file.
			System.err.println(e);
		} finally {
			if (out != null) out.close();
		}
		if (textFile.exists()) loadFile(textFile.getPath());
		// Runs even when the write failed, so the temporary file never remains once this
		// constructor returns.
		textFile.delete();
	}
	
	/**
	 * Method that loads the file into memory for processing
	 * @param iniPath
	 * @throws IOException
	 */
	private void loadFile(String iniPath) throws IOException {
		IOException exception = null;
		BufferedReader iniFile = null;
		String strLine;
		String[] keyPair;
		String currentRoot = null;
		SectionPair sectionPair;
		
		try {
			iniFile = new BufferedReader(new FileReader(iniPath));
			strLine = iniFile.readLine();
			// The loop also ends when the session asks to stop scraping, and any lines after that
			// point are not loaded.
			while (strLine != null && !util.getSession().shouldStopScraping()) {
				strLine = strLine.trim();
				if (!strLine.equals("") && !strLine.startsWith(";")) {
					if (strLine.startsWith("[") && strLine.endsWith("]")) {
						// An empty header "[]" gives the section name "", not DEFAULT_SECTION.
						currentRoot = strLine.substring(1, strLine.length() - 1).trim();
					} else {
						// The limit of 2 keeps any later '=' inside the value. For example,
						// "url=a=b" gives key "url" and value "a=b", and a line with no '=' gives
						// its text as the key with value "".
						keyPair = strLine.split("=", 2);
						sectionPair = new SectionPair();
						String value = "";
						// Keys before the first section header go into DEFAULT_SECTION.
						if (currentRoot == null) currentRoot = DEFAULT_SECTION;
						sectionPair.section = currentRoot;
						sectionPair.key = keyPair[0].trim();
						if (keyPair.length > 1) value = keyPair[1].trim();
						keyPairs.put(sectionPair, value);
					}
				}
				strLine = iniFile.readLine();
			}
		} catch (IOException e) {
			exception = e;
		} finally {
			if (iniFile != null) iniFile.close();
		}
		
		// The read error is held until the reader is closed in finally, then thrown again to the
		// caller.
		if (exception != null) throw exception;
	}
	
	/**
	 * Method that returns the value associated with the specified settingName and sectionName
	 * @param sectionName
	 * @param settingName
	 * @return
	 */
	private String getSettingValue(String sectionName, String settingName) {
		SectionPair sectionPair = new SectionPair();
		sectionPair.section = sectionName;
		sectionPair.key = settingName;
		return keyPairs.get(sectionPair);
	}
	
	/**
	 * Method that returns the value associated with the specified setting/key pairs
	 * @param sectionName
	 * @param settingName
	 * @return
	 */
	public String getSetting(String sectionName, String settingName) {
		return getSetting(sectionName, settingName, null);
	}
	
	/**
	 * A lookup of a missing key has a side effect. With a non-null default, the default is added
	 * and the settings become modified, so the next saveSettings() writes it. With a null default,
	 * addSetting stores nothing and null is returned.
	 */
	public String getSetting(String sectionName, String settingName, String defaultValue) {
		//If Section is null then we want to wrap it with "Root", which is the default section
		if (sectionName == null) sectionName = DEFAULT_SECTION;
		//Go get the value
		String value = getSettingValue(sectionName, settingName);
		//If the value didn't exist then we should set the value to be the default
		if (value != null) {
			return value;
		} else {
			addSetting(sectionName, settingName, defaultValue);
			return defaultValue;
		}
	}
	
	public int getSettingAsInt(String sectionName, String settingName) {
		String value = getSetting(sectionName, settingName);
		if (value == null) throw new NullPointerException("Value didn't exist in the current configuration");
		return Integer.parseInt(value);
	}
	
	public int getSettingAsInt(String sectionName, String settingName, int defaultValue) {
		// The default is stored in text form, such as 5 becoming "5". A stored value that is not a
		// number still makes parseInt throw NumberFormatException.
		String value = getSetting(sectionName, settingName, "" + defaultValue);
		return Integer.parseInt(value);
	}
	
	public long getSettingAsLong(String sectionName, String settingName) {
		String value = getSetting(sectionName, settingName);
		if (value == null) throw new NullPointerException("Value didn't exist in the current configuration");
		return Long.parseLong(value);
	}
	
	public long getSettingAsLong(String sectionName, String settingName, long defaultValue) {
		String value = getSetting(sectionName, settingName, "" + defaultValue);
		return Long.parseLong(value);
	}
	
	public float getSettingAsFloat(String sectionName, String settingName) {
		String value = getSetting(sectionName, settingName);
		if (value == null) throw new NullPointerException("Value didn't exist in the current configuration");
		return Float.parseFloat(value);
	}
	
	public float getSettingAsFloat(String sectionName, String settingName, float defaultValue) {
		String value = getSetting(sectionName, settingName, "" + defaultValue);
		return Float.parseFloat(value);
	}
	
	public double getSettingAsDouble(String sectionName, String settingName) {
		String value = getSetting(sectionName, settingName);
		if (value == null) throw new NullPointerException("Value didn't exist in the current configuration");
		return Double.parseDouble(value);
	}
	
	public double getSettingAsDouble(String sectionName, String settingName, double defaultValue) {
		String value = getSetting(sectionName, settingName, "" + defaultValue);
		return Double.parseDouble(value);
	}
	
	public boolean getSettingAsBoolean(String sectionName, String settingName) {
		String returnValue = getSetting(sectionName, settingName);
		if (returnValue == null) throw new NullPointerException("Value didn't exist in the current configuration");
		returnValue = returnValue.toLowerCase();
		boolean result = false;
		// Only the first letter counts. "True", "t" and "tx" all give true, "yes" gives false, and
		// an empty value makes charAt(0) throw StringIndexOutOfBoundsException.
		if (returnValue.charAt(0) == 't') result = true;
		return result;
	}
	
	public boolean getSettingAsBoolean(String sectionName, String settingName, boolean defaultValue) {
		String returnValue = getSetting(sectionName, settingName, defaultValue ? "true" : "false");
		returnValue = returnValue.toLowerCase();
		boolean result = false;
		if (returnValue.charAt(0) == 't') result = true;
		return result;
	}
	
	/**
	 * Method that enumerates all of the setting names within the specified root
	 * @param sectionName
	 * @return
	 */
	public String[] enumSection(String sectionName) {
		List<String> tmpArray = new ArrayList<String>();
		for (SectionPair pair : keyPairs.keySet()) {
			// Keys come back in HashMap order, not file order. A null section name lists
			// DEFAULT_SECTION.
			if (pair.section.equals(sectionName == null ? DEFAULT_SECTION : sectionName)) tmpArray.add(pair.key);
		}
		return tmpArray.toArray(new String[tmpArray.size()]);
	}
	
	/**
	 * Method that enumerates the roots
	 * @return
	 */
	public String[] enumSections() {
		List<String> tmpArray = new ArrayList<String>();
		for (SectionPair pair : keyPairs.keySet()) {
			String section = pair.section;
			if (section == null) section = DEFAULT_SECTION;
			if (tmpArray.contains(section) == false) tmpArray.add(section);
		}
		return tmpArray.toArray(new String[tmpArray.size()]);
	}
	
	/**
	 * Handles adding, replacing and removing. A new key is stored only for a non-null value. An
	 * existing key with a different value is replaced, or removed when the new value is null. An
	 * equal value changes nothing and leaves the modified flag as it is.
	 */
	public void addSetting(String sectionName, String settingName, String settingValue) {
		SectionPair sectionPair = new SectionPair();
		sectionPair.section = sectionName == null ? DEFAULT_SECTION : sectionName;
		sectionPair.key = settingName;
		if (keyPairs.containsKey(sectionPair)) {
			String value = keyPairs.get(sectionPair);
			if (value != null) {
				if (!(value.equals(settingValue))) {
					keyPairs.remove(sectionPair);
					if (settingValue != null) {
						keyPairs.put(sectionPair, settingValue);
					}
					modified = true;
				}
			}
		} else {
			if (settingValue != null) {
				keyPairs.put(sectionPair, settingValue);
				modified = true;
			}
		}		
	}
	
	public void addSetting(String sectionName, String settingName) {
		addSetting(sectionName, settingName, "");
	}
	
	public void deleteSetting(String sectionName, String settingName) {
		SectionPair sectionPair = new SectionPair();
		sectionPair.section = sectionName == null ? DEFAULT_SECTION : sectionName;
		sectionPair.key = settingName;
		if (keyPairs.containsKey(sectionPair)) {
			keyPairs.remove(sectionPair);
			modified = true;
		}
	}
	
	/**
	 * Writes toString() output. It does not change iniFilePath, so saveSettings() afterwards still
	 * targets the original path.
	 */
	public void saveSettings(String newFilePath) throws IOException {
		IOException exception = null;
		String strToSave = toString();
		
		PrintWriter out = null;
		try {
			File parentDir = new File(newFilePath).getParentFile();
			// Missing parent folders are created first. A bare file name has no parent and skips
			// this.
			if (parentDir != null) parentDir.mkdirs();
			out = new PrintWriter(new BufferedWriter(new FileWriter(newFilePath)));
			out.print(strToSave);
			modified = false;
		} catch (IOException e) {
			exception = e;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {}
		}
		
		if (exception != null) throw exception;
	}
	
	@Override
	public String toString() {
		List<String> sections = new ArrayList<String>();
		String strToSave = "";

		//Iterate through the keys to determine which sections we have
		for (SectionPair sectionPair : keyPairs.keySet()) {
			// Sections are written in the order their keys come out of the HashMap, not the order
			// they were read. Keys in DEFAULT_SECTION get an explicit "[Root]" header, which loads
			// back into the same section.
			if (!sections.contains(sectionPair.section)) {
				sections.add(sectionPair.section);
			}
		}
		
		//Build the strToSave
		for (String section : sections) {
			strToSave += "[" + section + "]\r\n";
			for (SectionPair sectionPair : keyPairs.keySet()) {
				if (sectionPair.section.equals(section)) {
					String tmpValue = keyPairs.get(sectionPair);
					if (tmpValue != null) tmpValue = "=" + tmpValue;
					// Uses CRLF line ends. For example, section "Root" holding a=1 gives
					// "[Root]\r\na=1\r\n\r\n".
					strToSave += sectionPair.key + tmpValue + "\r\n";
				}
			}
			strToSave += "\r\n";
		}
		
		return strToSave;
	}
	
	public void saveSettings() throws IOException {
		if (modified == true) saveSettings(iniFilePath);
	}
}
