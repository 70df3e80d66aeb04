/*
 * Holds named display styles and turns them into inline CSS declaration strings. At construction a
 * fixed table maps lowercase element names to property maps keyed by the public constants, with
 * AWT Colors under the two colour keys and Strings or null under the rest. getValue and the colour
 * getters read that table, getCSSColor builds the color, background-color and opacity
 * declarations, and getCSSStyle appends the remaining properties and caches the result per
 * element. setValue edits the table and drops that element's cached string, so the cache never
 * serves a style built before the change.
 */
package com.garvotra.util.generalutility;

import com.garvotra.util.GeneralUtility;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class VisualFormatter {
	/**
	 * Supplies logWarn for rejected lookups and writes, and the linear call used when deriving
	 * opacity from a background alpha.
	 */
	private GeneralUtility util;
	
	/**
	 * Maps each element name, always stored lowercase, to its property map. Values under the
	 * colour keys are Color or null, and values under every other key are String or null, which
	 * the casts in the getters rely on.
	 */
	private Map<String, Map<String, Object>> elements;
	/**
	 * Caches finished getCSSStyle output by lowercase element name; it is filled lazily on first
	 * request and cleared for one element by setValue.
	 */
	private Map<String, String> cssElements;
	
	//Color settings
	public static final String FOREGROUND_COLOR = "foregroundColor";
	/**
	 * Map keys under which a Color is stored; setValue accepts only a Color or null for these two.
	 */
	public static final String BACKGROUND_COLOR = "backgroundColor";
	
	//Font settings
	public static final String FONT = "font";
	/**
	 * String-valued keys; getCSSStyle writes them out as font-family, font-size, font-style,
	 * font-weight and text-align, in that order.
	 */
	public static final String FONT_SIZE = "fontSize";
	public static final String FONT_STYLE = "fontStyle";
	public static final String FONT_WEIGHT = "fontWeight";
	public static final String ALIGNMENT = "alignment";
	
	//Other miscellaneous settings
	public static final String MARGIN = "margins";
	/**
	 * MARGIN maps to the key "margins", so entries must be reached through the constant rather
	 * than a hand-typed name. WIDTH and HEIGHT accept a plain length or a prefixed form such as
	 * "min 452px".
	 */
	public static final String PADDING = "padding";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	
	/**
	 * The table is filled here, so every instance starts with the same built-in elements and an
	 * empty cache. util must be non-null before any warning or translucent background is handled.
	 */
	public VisualFormatter(GeneralUtility util) {
		this.util = util;
		initialize();
	}
	
	/**
	 * Builds every element by the same pattern: a fresh map, one put per property key, then
	 * storage under the lowercased name. Keys given null still exist in the map, but getValue and
	 * getCSSStyle treat a null value and an absent key alike and emit nothing for them. Each
	 * element gets its own map, so a later setValue on one never changes another.
	 */
	private void initialize() {
		elements = new HashMap<String, Map<String, Object>>();
		cssElements = new HashMap<String, String>();
		String elementName;
		Map<String, Object> element;
		
		elementName = "datarecord";
		element = new HashMap<String, Object>();
		// Colors built with three arguments are fully opaque (alpha 255), so getCSSColor adds no
		// opacity declarations for them.
		element.put(FOREGROUND_COLOR, new Color(50, 50, 200));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, "italic");
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		// Lowercasing on insert matches the lowercasing every lookup does, which lets callers use
		// any case.
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "dataset";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(0, 0, 150));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, "italic");
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "jsonobject";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(180, 100, 230));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, "italic");
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "exception";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(100, 0, 0));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, "italic");
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "expandablecontent";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(150, 0, 150));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "map";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(100, 100, 200));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, "italic");
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "number";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(239, 130, 0));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "boolean";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(0, 0, 255));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		// FONT_WEIGHT values are copied verbatim, so "bold" yields font-weight: bold;.
		element.put(FONT_WEIGHT, "bold");
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "textvalue";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(0, 0, 0));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "textkey";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(80, 80, 80));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "hiddenlink";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(0, 160, 160));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "list";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(100, 200, 255));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, "italic");
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "longvalue";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(150, 0, 150));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "null";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(60, 60, 255));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, "bold");
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "scrapeablefile";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(0, 115, 70));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "set";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(75, 190, 180));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, "italic");
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "duplicateobject";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(255, 190, 180));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, "italic");
		element.put(FONT_WEIGHT, "bold");
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "debugmessage";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, null);
		element.put(BACKGROUND_COLOR, new Color(200, 200, 200));
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		// Padding strings pass through unchanged; this entry produces padding: 5px; after its
		// background-color declaration.
		element.put(PADDING, "5px");
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "infomessage";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, null);
		element.put(BACKGROUND_COLOR, new Color(175, 255, 175));
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, "5px");
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "warnmessage";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, null);
		element.put(BACKGROUND_COLOR, new Color(255, 255, 180));
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, "5px");
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "errormessage";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, null);
		element.put(BACKGROUND_COLOR, new Color(255, 200, 200));
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, "5px");
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "header";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, null);
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		// With every other property null, getCSSStyle("header") returns just text-align: center;.
		element.put(ALIGNMENT, "center");
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "mainheader";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(255, 0, 0));
		element.put(BACKGROUND_COLOR, new Color(0, 0, 0));
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, "center");
		element.put(MARGIN, null);
		element.put(PADDING, "5px");
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "remainingtime";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, null);
		// The four-argument Color sets alpha to 175, below 255, so this element's style gains the
		// filter and opacity declarations built in getCSSColor.
		element.put(BACKGROUND_COLOR, new Color(255, 255, 255, 175));
		element.put(FONT, null);
		// No FONT_SIZE entry is put for this element; that lookup returns null just as for the
		// keys set to null, so no font-size is written.
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "progressheader";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, null);
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, "center");
		element.put(MARGIN, null);
		element.put(PADDING, "1px");
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "progressborder";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, null);
		element.put(BACKGROUND_COLOR, new Color(0, 0, 0));
		element.put(FONT, null);
		// Percent strings work because the value is emitted as text: font-size: 70%;.
		element.put(FONT_SIZE, "70%");
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, "1px");
		// Starts with "m", so getCSSStyle splits it into "min" and "452px" and emits min-width:
		// 452px; instead of width.
		element.put(WIDTH, "min 452px");
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "border";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, null);
		element.put(BACKGROUND_COLOR, new Color(0, 0, 0));
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, "2px");
		element.put(PADDING, "1px");
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "maindiv";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, null);
		element.put(BACKGROUND_COLOR, new Color(255, 255, 255));
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, "5px");
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "stacktrace";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(255, 255, 255));
		// Alpha 150 makes this background translucent, which triggers the opacity declarations.
		element.put(BACKGROUND_COLOR, new Color(0, 0, 0, 150));
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, "italic");
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "stacktracescrapeablefile";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(0, 255, 255));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "stacktracescript";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(255, 255, 0));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "debugwarning";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(255, 0, 0));
		element.put(BACKGROUND_COLOR, new Color(0, 0, 0));
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, "5px");
		// A width with no "m" prefix is written as width: 250px;.
		element.put(WIDTH, "250px");
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "fadesection";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, null);
		element.put(BACKGROUND_COLOR, new Color(255, 255, 255));
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, null);
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		// Stored under "messagetimestamptext"; the mixed-case names here are lowercased like all
		// the others.
		elementName = "messageTimestampText";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(40, 40, 40));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, "italic");
		element.put(FONT_WEIGHT, "bold");
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "messageTimestamp";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(40, 40, 40));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, "italic");
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
		elementName = "messageAge";
		element = new HashMap<String, Object>();
		element.put(FOREGROUND_COLOR, new Color(40, 40, 40));
		element.put(BACKGROUND_COLOR, null);
		element.put(FONT, null);
		element.put(FONT_SIZE, null);
		element.put(FONT_STYLE, "italic");
		element.put(FONT_WEIGHT, null);
		element.put(ALIGNMENT, null);
		element.put(MARGIN, null);
		element.put(PADDING, null);
		element.put(WIDTH, null);
		element.put(HEIGHT, null);
		elements.put(elementName.toLowerCase(), element);
		
	}
	
	/**
	 * The cast holds because initialize and setValue only store Color or null under this key. Null
	 * or unknown element names log a warning and give null.
	 */
	public Color getForegroundColor(String element) {
		return (Color) getValue(element, FOREGROUND_COLOR);
	}
	
	/**
	 * Same path as the foreground getter, reading the BACKGROUND_COLOR key instead.
	 */
	public Color getBackgroundColor(String element) {
		return (Color) getValue(element, BACKGROUND_COLOR);
	}
	
	/**
	 * Returns only the colour part of a style: "color: rgb(r,g,b);" and then "background-color:
	 * rgb(r,g,b);", each only when that colour is set, or an empty string. For "number" the result
	 * is color: rgb(239,130,0);. Each getter goes through getValue, so an unknown element logs the
	 * not-found warning twice and returns an empty string.
	 */
	public String getCSSColor(String element) {
		Color foreground = getForegroundColor(element);
		Color background = getBackgroundColor(element);
		String style = "";
		if(foreground != null) {
			style += "color: rgb(";
			style += foreground.getRed();
			style += "," + foreground.getGreen();
			// The foreground alpha is not read; only the background's alpha leads to opacity
			// output.
			style += "," + foreground.getBlue() + ");";
		}
		if(background != null) {
			style += "background-color: rgb(";
			style += background.getRed();
			style += "," + background.getGreen();
			style += "," + background.getBlue() + ");";
			
			// Opaque backgrounds skip this block, since they need no opacity declarations and no
			// util.linear call.
			if(background.getAlpha() != 255) {
				// util.linear is given the alpha, its 0–255 range and the target range 0–100. Its
				// result is rounded to a whole number before clamping.
				double opacity = util.linear(background.getAlpha(), 0d, 255d, 0d, 100d);
				opacity = Math.round(opacity);
				
				// Clamps whatever linear returns to 0–100, so the filter percentage and the
				// derived 0–1 fraction stay in range.
				if(opacity < 0d) {
					opacity = 0d;
				} else if(opacity > 100d) {
					opacity = 100d;
				}
				
				// opacity is a double, so concatenation writes a decimal point. A rounded value of
				// 69 gives filter: alpha(opacity=69.0); and, after the division below, opacity:
				// 0.69;.
				style += "filter: alpha(opacity=" + opacity + ");";
				opacity /= 100d; //Change from percent to value between 0 and 1
				// The same fraction is written under three property names in sequence, each with
				// its own trailing semicolon.
				style += "-moz-opacity: " + opacity + ";";
				style += "-khtml-opacity: " + opacity + ";";
				style += "opacity: " + opacity + ";";
			}
		}
		return style;
	}
	
	/**
	 * Checks run in this order: null element, element absent from the table, then null field. Each
	 * one logs a warning and returns null. A null return therefore does not tell a caller whether
	 * the element is missing or the property is simply unset.
	 */
	public Object getValue(String element, String field) {
		if(element == null) {
			util.logWarn("Element String was null");
			return null;
		}
		
		Map<String, Object> elem = elements.get(element.toLowerCase());
		if(elem == null) {
			util.logWarn("Element was not found in formatting map");
			return null;
		}
		
		if(field == null) {
			util.logWarn("Field String was null");
			return null;
		}
		
		// Field names other than the constants return null unless setValue stored something under
		// that exact name.
		return elem.get(field);
	}
	
	/**
	 * Builds the full inline style for an element in a fixed order: colours and opacity, margin,
	 * padding, width, height, font-family, font-size, font-style, font-weight, text-align. Unlike
	 * getValue, a null or unknown element returns an empty string without logging, and that empty
	 * result is not cached.
	 */
	public String getCSSStyle(String element) {
		if(element == null) {
			return "";
		}
		
		// Cached strings are returned as they are. They stay current because setValue, the only
		// writer to the table after construction, removes the entry for the element it changes.
		if(cssElements.containsKey(element.toLowerCase())) {
			return cssElements.get(element.toLowerCase());
		}
		
		Map<String, Object> elem = elements.get(element.toLowerCase());
		if(elem == null) {
			return "";
		}
		
		// getCSSColor repeats the lookup through getValue, which finds the element because its
		// presence was just checked, so no warning is logged there.
		String style = "", value;
		
		//Write the color style attributes directly to the string
		style += getCSSColor(element);
		
		//Add all other relevant string to the main CSS string
		value = (String) elem.get(MARGIN);
		// Casting each value to String is sound because setValue stores toString() of every
		// non-colour value.
		if(value != null) {
			style += "margin: " + value + ";";
		}
		
		value = (String) elem.get(PADDING);
		if(value != null) {
			style += "padding: " + value + ";";
		}
		
		value = (String) elem.get(WIDTH);
		//This checks for the rare "min-width" statement, which must begin with min to be valid.
		if(value != null && value.toLowerCase().startsWith("m")) {
			// Any value starting with m or M is split after three characters: "min 452px" becomes
			// min-width: 452px;, and "max 10em" would become max-width: 10em;. The prefix keeps
			// its original case. A value that starts with m but is shorter than three characters
			// throws StringIndexOutOfBoundsException from substring.
			style += value.substring(0, 3) + "-width: " + value.substring(3).trim() + ";";
		} else if(value != null) {
			style += "width: " + value + ";";
		}
		
		value = (String) elem.get(HEIGHT);
		//This checks for the rare "min-height" statement, which must begin with min to be valid.
		if(value != null && value.toLowerCase().startsWith("m")) {
			// Same prefix rule as width; for example "min 20px" becomes min-height: 20px;.
			style += value.substring(0, 3) + "-height: " + value.substring(3).trim() + ";";
		} else if(value != null) {
			style += "height: " + value + ";";
		}
		
		//Add all relevant font attributes.
		value = (String) elem.get(FONT);
		// The FONT key is written under the CSS name font-family.
		if(value != null) {
			style += "font-family: " + value + ";";
		}
		
		value = (String) elem.get(FONT_SIZE);
		if(value != null) {
			style += "font-size: " + value + ";";
		}
		
		value = (String) elem.get(FONT_STYLE);
		if(value != null) {
			style += "font-style: " + value + ";";
		}
		
		value = (String) elem.get(FONT_WEIGHT);
		if(value != null) {
			style += "font-weight: " + value + ";";
		}
		
		value = (String) elem.get(ALIGNMENT);
		if(value != null) {
			// The ALIGNMENT key is written as text-align, so "center" becomes text-align: center;.
			style += "text-align: " + value + ";";
		}
		
		// Stored under the lowercased name, so later calls in any case hit the cache. This also
		// means getCSSStyle changes shared state on the first request for each element.
		cssElements.put(element.toLowerCase(), style);
		// For "progressborder" the returned string is background-color: rgb(0,0,0);padding:
		// 1px;min-width: 452px;font-size: 70%;.
		return style;
	}
	
	/**
	 * Updates one property of an element, and creates an empty property map for an unknown name so
	 * new elements can be defined at run time. Colour keys take only a Color or null; any other
	 * value for them logs a warning and is not stored. Every other field stores value.toString(),
	 * or null, so the String casts in getCSSStyle hold.
	 */
	public void setValue(String element, String field, Object value) {
		if(element == null) {
			util.logWarn("Element String was null");
			return;
		} else {
			// Lowercased once here so the table key, and the cache key removed at the end, match
			// those used by the getters.
			element = element.toLowerCase();
		}
		
		if(field == null) {
			util.logWarn("Field String was null");
			return;
		}
		
		Map<String, Object> elem = elements.get(element);
		if(elem == null) {
			// The map is created before the value is checked, so even a rejected colour leaves an
			// empty entry. getValue returns null for all of that entry's fields, and getCSSStyle
			// returns an empty string for it.
			elem = new HashMap<String, Object>();
			elements.put(element, elem);
		}
		
		if(field.equals(BACKGROUND_COLOR) || field.equals(FOREGROUND_COLOR)) {
			if(value instanceof Color || value == null) {
				elem.put(field, value);
			} else {
				util.logWarn("Field requires a color");
			}
		} else {
			// Field names are not checked against the constants; other names are stored, but
			// getCSSStyle never reads them.
			elem.put(field, value == null ? null : value.toString());
		}
		
		// Runs after every write, accepted or rejected, so the next getCSSStyle rebuilds this
		// element's string from the table.
		cssElements.remove(element);
	}
}
