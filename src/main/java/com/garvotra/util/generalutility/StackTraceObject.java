/*
 * Adds up the nanoseconds between each start and stop, or enter and exit, and counts entries. When
 * memory tracking is on in util, it also adds up the heap growth over the same spans. setName
 * decides from a prefix whether the item is a script or a scrapeable file. getLogOutput and
 * getWebOutput both report the count, the time, the share of all time since util's start time, and
 * the average memory change per entry.
 */
package com.garvotra.util.generalutility;

import com.garvotra.util.GeneralUtility;

import java.text.DecimalFormat;

/**
 * Tracks time and memory use of a script or scrapeable file.
 */
public class StackTraceObject
{
	private GeneralUtility util;
	
	/**
	 * Sum of nanoseconds over all start-to-stop spans.
	 */
	private long useTime;
	
	private long entries;
	
	private String name;
	
	/**
	 * @see StackTraceObject#UNKNOWN
	 * @see StackTraceObject#SCRIPT
	 * @see StackTraceObject#SCRAPEABLE_FILE
	 * @see StackTraceObject#METHOD
	 */
	private int type;
	
	/**
	 * Sum of usage at stop minus usage at the last start; it can go negative when collection frees
	 * more than was used.
	 */
	private long totalMemoryIncrease;
	
	/**
	 * Set at construction and at each start; stop measures from here.
	 */
	private long lastTime;
	
	private long lastMemory;
	
	public static final int UNKNOWN = -1;
	
	public static final int SCRIPT = 0;
	
	public static final int SCRAPEABLE_FILE = 1;
	
	public static final int METHOD = 2;

	/**
	 * @param util Reference to GeneralUtility object.
	 */
	public StackTraceObject(GeneralUtility util)
	{
		this.util = util;
		initialize();
	}
	
	private void initialize()
	{
		this.useTime = 0l;
		this.entries = 0l;
		this.name = "";
		this.type = this.UNKNOWN;
		this.totalMemoryIncrease = 0l;
		this.lastMemory = 0l;
		
		this.lastTime = System.nanoTime();
	}
	
	/**
	 * @param title Name to use. Include 'Script: ' or 'Scrapeable File - ' to set as appropriate.
	 */
	public void setName(String title)
	{
		// A matching prefix is cut off so name holds only the rest. A title matching neither
		// prefix is kept whole and sets type back to UNKNOWN.
		if(title.startsWith(GeneralUtility.SCRIPT_PREFIX))
		{
			this.type = this.SCRIPT;
			title = title.substring(GeneralUtility.SCRIPT_PREFIX.length());
		}
		else if(title.startsWith(GeneralUtility.SCRAPEABLE_FILE_PREFIX))
		{
			this.type = this.SCRAPEABLE_FILE;
			title = title.substring(GeneralUtility.SCRAPEABLE_FILE_PREFIX.length());
		}
		else
		{
			this.type = this.UNKNOWN;
		}
		this.name = title;
	}
	
	public void start()
	{
		this.lastTime = System.nanoTime();
		
		if(this.util.isMemoryTrackingEnabled())
		{
			// Asks for a collection first, so used memory (total minus free) holds fewer dead
			// objects.
			System.gc();
			Runtime runtime = Runtime.getRuntime();
			long currentUsage = runtime.totalMemory()-runtime.freeMemory();
			this.util.logDebug("Current Memory Usage: "+formatBytes(currentUsage));
			this.lastMemory = currentUsage;
		}
	}
	
	public void stop()
	{
		// Time adds up across spans instead of being replaced.
		this.useTime += (System.nanoTime()-this.lastTime);
		
		if(this.util.isMemoryTrackingEnabled())
		{
			System.gc();
			Runtime runtime = Runtime.getRuntime();
			long currentUsage = runtime.totalMemory()-runtime.freeMemory();
			this.util.logDebug("Current Memory Usage: "+formatBytes(currentUsage)+" Last Checked: "+formatBytes(this.lastMemory));
			this.totalMemoryIncrease += (currentUsage-this.lastMemory);
		}
	}
	
	public void enter()
	{
		// Only enter counts an entry, and that count is the divisor for the average memory
		// increase in the output methods.
		this.entries ++;
		this.start();
	}
	
	public void exit()
	{
		this.stop();
	}
	
	/**
	 * @return Line for log output.
	 */
	public String getLogOutput()
	{
		String trace = "";
		long totalTime = System.nanoTime()-this.util.getStartTime();
		// Percent of elapsed time since util's start time. For example, 2,000,000,000 ns used out
		// of 8,000,000,000 gives 25.0.
		float usePercent =  (float)(this.useTime*100)/totalTime;
		// Shows at least one and at most four decimals, so 25 gives "25.0" and 12.34567 gives
		// "12.3457".
		DecimalFormat fmt = new DecimalFormat("##0.0###");
		
		if(this.type == this.SCRIPT)
		{
			trace += "Script : "+this.name;
		}
		else if(this.type == this.SCRAPEABLE_FILE)
		{
			trace += "Scrapeable File : "+this.name;
		}
		else
		{
			trace += "Unknown Item : "+this.name;
		}
		
		trace += "   (Details";
		trace += " -- "+this.entries+" entries";
		trace += " -- "+this.util.calculateTimeFromNanoSeconds(this.useTime, true);
		trace += " -- "+fmt.format(usePercent)+"% of time";
		if(this.util.isMemoryTrackingEnabled())
		{
			// With no entries yet the average is 0.
			trace += " -- "+formatBytes(this.entries == 0 ? 0 : this.totalMemoryIncrease/this.entries)+" average memory increase";
		}
		trace += ")";

		return trace;
	}
	
	/**
	 * @return Line for HTML output.
	 */
	public String getWebOutput()
	{
		String trace = "";
		long totalTime = System.nanoTime()-this.util.getStartTime();
		float usePercent =  (float)(this.useTime*100)/totalTime;
		DecimalFormat fmt = new DecimalFormat("##0.0###");
		
		if(this.type == this.SCRIPT)
		{
			trace += "<div style=\""+this.util.getVisualFormatter().getCSSStyle("stacktracescript")+"\">&nbsp;Script : "+this.name;
		}
		else if(this.type == this.SCRAPEABLE_FILE)
		{
			trace += "<div style=\""+this.util.getVisualFormatter().getCSSStyle("stacktracescrapeablefile")+"\">&nbsp;Scrapeable File : "+this.name;
		}
		else
		{
			// Unknown items get no label and no style here, unlike in the log line.
			trace += "<div>"+this.name;
		}
		
		trace += "<br />&nbsp;&nbsp;&nbsp;(Details";
		trace += " -- "+this.entries+" entries";
		trace += " -- "+this.util.calculateTimeFromNanoSeconds(this.useTime, true);
		trace += " -- "+fmt.format(usePercent)+"% of time";
		if(this.util.isMemoryTrackingEnabled())
		{
			trace += " -- "+formatBytes(this.entries == 0 ? 0 : this.totalMemoryIncrease/this.entries)+" average memory increase";
		}
		trace += ")";
		trace += "</div>";

		return trace;
	}
	
	/**
	 * @param bytes Byte count.
	 * @return Byte count formatted appropriately.
	 */
	private String formatBytes(long bytes)
	{
		// Splits bytes into 1024-based units, from GB down to B. For example, 1,572,869 gives 1MB,
		// with 524,288 left giving 512KB, then 5B, so "1MB 512KB 5B". A negative count gives
		// negative parts, such as -1024 giving "-1KB".
		long bytesPer = 1073741824l;
		long gigabytes = bytes/bytesPer;
		bytes = bytes - gigabytes*bytesPer;
		bytesPer = bytesPer/1024;
		long megabytes = bytes/bytesPer;
		bytes = bytes - megabytes*bytesPer;
		bytesPer = bytesPer/1024;
		long kilobytes = bytes/bytesPer;
		bytes = bytes - kilobytes*bytesPer;
		
		String result = "";
		if(gigabytes != 0) result += " "+gigabytes+"GB";
		if(megabytes != 0) result += " "+megabytes+"MB";
		if(kilobytes != 0) result += " "+kilobytes+"KB";
		if(bytes != 0) result += " "+bytes+"B";
		
		result = result.trim();
		// Zero bytes leave every part empty, so "0" is returned.
		if(result.length() == 0) result = "0";
		
		return result;
	}
	
}
