package com.garvotra.util.generalutility;

import com.belronia.Moved;
import com.garvotra.util.FileCacher;
import com.garvotra.util.GeneralUtility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class used to help cache scraped content. Call the cacheText and cacheFile methods throughout your scrapes,
 * then call endCache or zipCache to send the files to an output location.<br /><br />
 * 
 * <div style="border: 1px solid black; padding: 5px;">
 * <i><u>Example Scripts:</u></i><br />
 * <br />
 * <b>Scrape Caching Example</b><br />
 * This is an example of how the ScrapeCache object can be used. The native Java way of caching is also
 * displayed.<br /><br /><code>
 * com.garvotra.util.GeneralUtility util = new com.garvotra.util.GeneralUtility(&quot;SCRAPE CACHING EXAMPLE&quot;, session);<br />
 * util.setDefaultEncodingScheme(&quot;UTF-8&quot;);<br />
 * <br />
 * util.startStopwatch();<br />
 * util.logScriptStart();<br />
 * util.log(&quot;<a href="http://www.google.com" class="TTlink">http://www.google.com</a>&quot;);<br />
 * <br />
 * int max = 5;<br />
 * if(util.isTesting()) max = 3;<br />
 * <br />
 * session.log(&quot;&lt;h1&gt;Native caching write start.&lt;/h1&gt;&lt;hr /&gt;&quot;);<br />
 * util.startStopwatch();<br />
 * util.writeToFile(util.scrapePageAsString(&quot;http://www.google.com/&quot;), &quot;cache/google1.html&quot;, util.getDefaultEncodingScheme(), true);<br />
 * for(int x=2; x&lt;max; x++)<br />
 * {<br />
 * &nbsp;&nbsp;&nbsp;util.copyFile(&quot;cache/google1.html&quot;, &quot;cache/google&quot; + x + &quot;.html&quot;);<br />
 * }<br />
 * util.log(&quot;<br />Native caching write time: &quot; + util.calculateTimeFromStopwatch());<br />
 * util.stopStopwatch();<br />
 * session.log(&quot;&lt;hr /&gt;&lt;h1&gt;Native caching write end.&lt;/h1&gt;&quot;);<br />
 * <br />
 * session.log(&quot;&lt;h1&gt;ScrapeCache write start.&lt;/h1&gt;&lt;hr /&gt;&quot;);<br />
 * util.startStopwatch();<br />
 * ScrapeCache cache = util.getNewScrapeCache();<br />
 * for(int x=1; x&lt;max; x++)<br />
 * {<br />
 * &nbsp;&nbsp;&nbsp;cache.cacheFile(&quot;google&quot; + x + &quot;.html&quot;, new File(&quot;cache/google1.html&quot;));<br />
 * }<br />
 * &nbsp;<br />
 * cache.zipCache();<br />
 * util.log(&quot;<br />ScrapeCache write time: &quot; + util.calculateTimeFromStopwatch());<br />
 * util.stopStopwatch();<br />
 * session.log(&quot;&lt;hr /&gt;&lt;h1&gt;ScrapeCache write end.&lt;/h1&gt;&quot;);<br />
 * <br />
 * session.log(&quot;&lt;h1&gt;Native caching read start.&lt;/h1&gt;&lt;hr /&gt;&quot;);<br />
 * String page = &quot;&quot;;<br />
 * util.startStopwatch();<br />
 * util.writeToFile(util.scrapePageAsString(&quot;http://www.google.com/&quot;), &quot;cache/google1.html&quot;, util.getDefaultEncodingScheme(), true);<br />
 * for(int x=0; x&lt;max-1; x++)<br />
 * {<br />
 * &nbsp;&nbsp;&nbsp;page = util.loadFileToString(&quot;cache/google1.html&quot;, util.getDefaultEncodingScheme());<br />
 * }<br />
 * util.log(&quot;<br />Native caching read time: &quot; + util.calculateTimeFromStopwatch());<br />
 * util.stopStopwatch();<br />
 * session.log(&quot;&lt;hr /&gt;&lt;h1&gt;Native caching read end.&lt;/h1&gt;&quot;);<br />
 * <br />
 * if(util.isTesting())<br />
 * {<br />
 * &nbsp;&nbsp;&nbsp;cache.endCache();<br />
 * }<br />
 * <br />
 * util.logScriptFinish();</code><br />
 * <br />
 * </div><br />
 *
 * @see GeneralUtility#getNewScrapeCache() GeneralUtility.getNewScrapeCache
 */
@Moved(FileCacher.class)
public class ScrapeCache
{
	/**
	 * Modification time of log/error.log when the cache was created, or 0 if it did not exist.
	 * Error logs changed after this are copied into the cache.
	 */
	private long errorLogLastModified;
	
	/**
	 * Length of log/error.log when the cache was created. The first copied error log is copied
	 * from this offset, so only entries written during the cache are kept.
	 */
	private long errorLogSizeAtCacheStart;
	
	private File cacheDirectory;

	/**
	 * Used to track the number of files cached.
	 */
	private int count = 1;
	
	private GeneralUtility util;
	
	private Set<String> logFiles;

	/**
	 * Used to track if logs should be saved.
	 */
	private boolean shouldSaveLogs;
	
	/**
	 * Used to track if count should be saved in file name.
	 */
	private boolean shouldSaveCountInFileName;
	
	/**
	 * Set when the object is built. Both zipCache and endCache use it to name their output, so the
	 * name shows when caching started, not when it ended.
	 */
	private long cacheStartTime = System.currentTimeMillis();
	
	/**
	 * Remembers the current session log file name, if logs are being saved.
	 */
	private void addLog()
	{
		// Called before each write and at the end, so a log file name that changes during the
		// session is recorded each time. The set drops duplicates.
		if(shouldSaveLogs && util.getSession().getVariable("SS_LOG_FILE_NAME") != null)
		{
			logFiles.add((String)util.getSession().getVariable("SS_LOG_FILE_NAME"));
		}
	}
	
	/**
	 * @param utility Reference to GeneralUtility object.
	 */
	public ScrapeCache(GeneralUtility utility)
	{
		this(utility, true);
	}
	
	/**
	 * @param utility Reference to GeneralUtility object.
	 * @param shouldSaveLogs Whether or not logs should be cached.
	 */
	public ScrapeCache(GeneralUtility utility, boolean shouldSaveLogs)
	{
		this.shouldSaveLogs = shouldSaveLogs;
		this.shouldSaveCountInFileName = true;
		this.util = utility;
		// The nanoTime suffix keeps two caches from the same session from sharing a working
		// directory.
		this.cacheDirectory = new File("output/caches/" + this.util.getSession().getName() + "_" + System.nanoTime());
		this.cacheDirectory.mkdirs();
		this.logFiles = new HashSet<String>();
		
		// Read before any caching is done, so copyErrorLogs can tell which error log content is
		// new.
		File errorLog = new File("log"+File.separator+"error.log");
		this.errorLogLastModified = errorLog.lastModified();
		this.errorLogSizeAtCacheStart = errorLog.length();

		addLog();
	}
	
	/**
	 * @param shouldSaveLogs True if logs should be saved. False otherwise.
	 */
	public void setShouldSaveLogs(boolean shouldSaveLogs)
	{
		this.shouldSaveLogs = shouldSaveLogs;
	}
	
	/**
	 * @return True if log files should be cached. False otherwise.
	 */
	public boolean getShouldSaveLogs()
	{
		return this.shouldSaveLogs;
	}
	
	/**
	 * @param shouldSaveCountInFileName True if the count should be prefixed to cached file names. False otherwise.
	 */
	public void setShouldSaveCountInFileName(boolean shouldSaveCountInFileName)
	{
		this.shouldSaveCountInFileName = shouldSaveCountInFileName;
	}
	
	/**
	 * @return True if the count is prefixed to cached file names. False otherwise.
	 */
	public boolean getShouldSaveCountInFileName()
	{
		return this.shouldSaveCountInFileName;
	}
	
	/**
	 * Writes text to a file in the cache directory using the default encoding.
	 * @param name File name, optionally with a relative path.
	 * @param text Text to cache.
	 * @param extension File extension.
	 * @return Cached file.
	 */
	public File cacheText(String name, String text, String extension)
	{
		return this.cacheText(name, text, extension, null);
	}
	
	/**
	 * Writes text to a file in the cache directory.
	 * @param name File name, optionally with a relative path.
	 * @param text Text to cache.
	 * @param extension File extension.
	 * @param encoding Character encoding; the default is used if null or unsupported.
	 * @return Cached file.
	 */
	public File cacheText(String name, String text, String extension, String encoding)
	{
		if(name == null) throw new IllegalArgumentException("Name for cached text cannot be null");
		if(extension == null) throw new IllegalArgumentException("Extension for cached text cannot be null");
		// Null text is written as a visible marker rather than failing, so the cached file still
		// exists.
		if(text == null) text = "\"null\" literal";
		
		addLog();
		String path;
		File outputFile = null;
		BufferedWriter out = null;
		
		// An empty extension is left empty. Any other extension gets a leading dot if it lacks
		// one, so "html" and ".html" give the same name.
		if(!extension.startsWith(".") && !extension.equals("")) extension = "." + extension;
		try
		{
			path = this.cacheDirectory.getAbsolutePath();
			
			// Both the platform separator and "/" split off a subdirectory. The later of the two
			// marks where the file name starts, so mixed separators still work.
			if(name.contains(File.separator) || name.contains("/"))
			{
				int last = name.lastIndexOf(File.separator);
				if(name.lastIndexOf("/") > last) last = name.lastIndexOf("/");
				path = path + File.separator + name.substring(0, last);
				// The count prefix goes on the file name only, never on the subdirectory. For
				// example, "a/b/page" becomes "a/b/0000003_page".
				name = getCountString() + name.substring(last+1);
			}
			else
			{
				name = getCountString() + name;
			}
			
			name += extension;
			
			new File(path).mkdirs();
			outputFile = new File(path + File.separator + name);
			
			// A null encoding means the platform default. An unsupported encoding also falls back
			// to the default instead of failing.
			if(encoding == null)
			{
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile)));
			}
			else
			{
				FileOutputStream stream = new FileOutputStream(outputFile);
				try
				{
					out = new BufferedWriter(new OutputStreamWriter(stream, encoding));
				}
				catch (UnsupportedEncodingException e) 
				{
					out = new BufferedWriter(new OutputStreamWriter(stream));
				}
			}
			out.write(text);
			out.flush();
		}
		catch(Exception e)
		{
			this.util.getSession().logError("Error:");
			this.util.getSession().logError(e);
		}
		finally
		{
			try
			{
				if(out != null) out.close();
			}
			catch(Exception e) {}
		}
		return outputFile;
	}
	
	/**
	 * Copies a file into the cache directory.
	 * @param name File name, optionally with a relative path. The source file's extension is added if none is given.
	 * @param file File to cache.
	 * @return Cached file.
	 */
	public File cacheFile(String name, File file)
	{
		if(name == null) throw new IllegalArgumentException("Name for cached text cannot be null");
		if(file == null || !file.exists() || file.isDirectory()) throw new IllegalArgumentException("File to cache cannot be null, must exist, and must not be a directory");
		
		String path = this.cacheDirectory.getAbsolutePath();
		File outputFile;
		
		if(name.contains(File.separator) || name.contains("/"))
		{
			int last = name.lastIndexOf(File.separator);
			if(name.lastIndexOf("/") > last) last = name.lastIndexOf("/");
			path = path + File.separator + name.substring(0, last);
			name = getCountString() + name.substring(last+1);
		}
		else
		{
			name = getCountString() + name;
		}
		
		// The source file's extension is added only when the new name has no dot at all. A dot in
		// the count prefix or elsewhere in the name stops it.
		if(!name.contains("."))
		{
			String temp = file.getName();
			// The dot must come after the last separator, so a dot in a directory name is not
			// taken as the extension.
			if(temp.contains(".") && temp.lastIndexOf(".") > temp.lastIndexOf(File.separator))
			{
				name = name + temp.substring(temp.lastIndexOf("."));
			}
		}
		
		new File(path).mkdirs();
		outputFile = new File(path + File.separator + name);
		
		// Unlike cacheText, copy failures are not caught here.
		this.util.copyFile(file, outputFile);
		
		return outputFile;
	}

	/**
	 * @return Returns the count for the next cache file as a string.
	 */
	private String getCountString()
	{
		// Turning the prefix off also stops the count from advancing.
		if(!this.shouldSaveCountInFileName) return "";
		String num = "";
		// Pads the count to seven digits. For count 42, padCount goes 42, 420, 4200, 42000,
		// 420000, which adds five zeros and gives "0000042_". Counts of 1000000 and above get no
		// padding.
		for(int padCount=this.count; padCount<1000000; padCount*=10)
		{
			num += "0";
		}
		num += this.count;
		this.count = this.count + 1;
		num += "_";
		return num;
	}
	
	/**
	 * Stops the cache and zips it with the name "{sessionName}_{cache start time}.zip".
	 * @return Cache ZIP file.
	 * @throws IOException
	 */
	public File zipCache() throws IOException
	{
		return zipCache(null);
	}
	
	/**
	 * Stops the cache and zips it with the name "{sessionName}_{cache name}_{cache start time}.zip".
	 * @param cacheName Optional name.
	 * @return Cache ZIP file.
	 * @throws IOException
	 */
	public File zipCache(String cacheName) throws IOException
	{
		addLog();
		// Logs are copied into the cache directory before its files are listed, so they are
		// included in the zip.
		copyLogsToCacheLocation();
		
		Set<File> pages = new HashSet<File>();
		getAllChildren(this.cacheDirectory, pages);
		File[] pageArray = pages.toArray(new File[pages.size()]);
		
		String outputFile = "output/caches/" + this.util.getSession().getName() + "_";
		if(cacheName != null && !cacheName.equals("")) outputFile += cacheName + "_";
		outputFile += this.util.convertDateToString(new Date(this.cacheStartTime), "yyyy-MM-dd_HH-mm-ss") + ".zip";
		
		// Paths in the zip are relative to the cache directory. The directory is deleted
		// afterwards, so this object cannot cache more after zipping.
		this.util.zipFiles(outputFile, pageArray, this.cacheDirectory.getAbsolutePath(), false);
		
		deleteFilesAndFolders(this.cacheDirectory);

		return new File(outputFile);
	}
	
	/**
	 * Stops the cache and outputs the cache directory with the name "{sessionName}_{cache start time}".
	 * @return Cache directory.
	 */
	public File endCache()
	{
		return endCache(null);
	}
	
	/**
	 * Stops the cache and outputs the cache directory with the name "{sessionName}_{cache name}_{cache start time}".
	 * @param cacheName Optional name.
	 * @return Cache directory.
	 */
	public File endCache(String cacheName)
	{
		addLog();
		copyLogsToCacheLocation();
		
		// The renamed directory stays beside the working one under output/caches. Its name is
		// built from the start time, so two caches of the same session and name that start in the
		// same second give the same target.
		String outputFile = this.cacheDirectory.getParentFile().getAbsolutePath() + File.separator + this.util.getSession().getName() + "_";
		if(cacheName != null && !cacheName.equals("")) outputFile += cacheName + "_";
		outputFile += this.util.convertDateToString(new Date(this.cacheStartTime), "yyyy-MM-dd_HH-mm-ss");
		
		File newDir = new File(outputFile);
		
		// The result of the rename is not checked. The returned File is the target path, whether
		// or not the rename worked.
		this.cacheDirectory.renameTo(newDir);

		this.util.logDebug("Cache directory renamed.");
		return newDir;
	}
	
	/**
	 * Copies the remembered session logs, ordered by modification time, into the cache directory.
	 */
	@SuppressWarnings("unchecked")
	private void copyLogsToCacheLocation()
	{
		File ssLogsDirectory = new File("log");
		Iterator<String> it = this.logFiles.iterator();
		String[] logFileNames = ssLogsDirectory.list();
		String next;
		Long sortedKey;
		// The map is keyed by modification time. Log files with the same timestamp overwrite each
		// other, and only one of them is copied.
		Map<Long, File> logs = new HashMap<Long, File>();
		File log;
		File copiedLog;
		List<Long> sortedKeys;
		File file;
		while(it.hasNext())
		{
			next = it.next();
			for(String logFileName : logFileNames)
			{
				// This is a substring match, so rotated copies of a session log (the name plus a
				// suffix) are collected too.
				if(logFileName.contains(next))
				{
					file = new File(ssLogsDirectory.getAbsolutePath()+File.separator+logFileName);
					logs.put(file.lastModified(), file);
				}
			}
		}
		
		int logNumber = 0;
		sortedKeys = this.util.sortSet(logs.keySet());
		Iterator<Long> itKeys = sortedKeys.iterator();
		while(itKeys.hasNext())
		{
			sortedKey = itKeys.next();
			log = logs.get(sortedKey);
			// Log numbers are padded to two digits only. From 100 on the names are three digits,
			// but they still sort correctly up to 99.
			copiedLog = new File(this.cacheDirectory.getAbsolutePath()+File.separator+"screen-scraper_logs"+File.separator+"Log_"+(logNumber<10 ? "0" : "")+logNumber+".log");
			logNumber++;
			this.util.copyFile(log, copiedLog);
		}
		
		copyErrorLogs();
	}
	
	/**
	 * Copies error logs changed since the cache started into the cache directory.
	 * The oldest one is copied from the size it had when the cache started.
	 */
	@SuppressWarnings("unchecked")
	private void copyErrorLogs()
	{
		File ssLogsDirectory = new File("log");
		String[] logFileNames = ssLogsDirectory.list();
		Long sortedKey;
		Map<Long, File> logs = new HashMap<Long, File>();
		File log;
		File copiedLog;
		List<Long> sortedKeys;
		// With no log folder, list() gives null and there is nothing to copy.
		for(String logFileName : logFileNames == null ? new String[0] : logFileNames)
		{
			if(logFileName.startsWith("error.log"))
			{
				log = new File(ssLogsDirectory.getAbsolutePath()+File.separator+logFileName);
				// A rotated error log counts as new if it changed after the cache started. The
				// live error.log also counts if it only grew.
				if(log.lastModified() > this.errorLogLastModified 
						|| (log.getName().equals("error.log") && log.length() > this.errorLogSizeAtCacheStart))
				{
					logs.put(log.lastModified(), log);
				}
			}
		}
		
		
		int logNumber = 0;
		sortedKeys = this.util.sortSet(logs.keySet());
		Iterator<Long> itKeys = sortedKeys.iterator();
		while(itKeys.hasNext())
		{
			sortedKey = itKeys.next();
			log = logs.get(sortedKey);
			copiedLog = new File(this.cacheDirectory.getAbsolutePath()+File.separator+"screen-scraper_logs"+File.separator+"ErrorLog_"+(logNumber<10 ? "0" : "")+logNumber+".log");
			// Only the oldest log is read from the saved start size. Newer ones are copied whole.
			// This assumes the oldest one is the file that existed when the cache started.
			if(logNumber > 0)
			{
				this.util.copyFile(log, copiedLog);
			}
			else
			{
				this.util.copyFile(log, copiedLog, this.errorLogSizeAtCacheStart);
			}
			logNumber++;
		}
	}

	/**
	 * Collects all files below a directory, recursively.
	 * @param parent Directory to search.
	 * @param pages Set the files are added to.
	 */
	private void getAllChildren(File parent, Set<File> pages)
	{
		File[] files = parent.listFiles();
		// listFiles returns null for an unreadable directory, and the loop would then throw.
		for(File next : files)
		{
			if(next.isDirectory())
			{
				getAllChildren(next, pages);
			}
			else
			{
				pages.add(next);
			}
		}
	}

	/**
	 * Deletes a file or directory and everything in it.
	 * @param directory File or directory to delete.
	 */
	private void deleteFilesAndFolders(File directory)
	{
		// Deletes children before the directory itself, because File.delete fails on a non-empty
		// directory.
		if(directory == null || !directory.exists()) return;
		
		File[] containedFiles;
		if(directory.isDirectory())
		{
			containedFiles = directory.listFiles();
			for(File containedFile : containedFiles)
			{
				if(containedFile.isDirectory())
				{
					this.util.logDebug("Recursive Entry to Folder: " + containedFile.getAbsolutePath());
					deleteFilesAndFolders(containedFile);
				}
				else
				{
					this.util.logDebug("Deleting: " + containedFile.getAbsolutePath());
					containedFile.delete();
				}
			}
		}
		this.util.logDebug("Deleting: " + directory.getAbsolutePath());
		directory.delete();
	}

	/**
	 * @return the cacheDirectory
	 */
	public final File getCacheDirectory()
	{
		return this.cacheDirectory;
	}
	
}
