package com.garvotra.util;
import com.belronia.Moved;
import com.belronia.NotMoved;
import com.garvotra.common.DataRecord;
import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.scraper.ScrapingSession;
import com.garvotra.util.generalutility.ScrapeCache;
import com.garvotra.util.generalutility.parsing.NodeDepthUtility;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class GeneralUtility {
    private ScrapingSession session;
    private ScrapingUtil sutil;
    private boolean breakpointsEnabled;
    private boolean inBreakpoint;
    private int logLevel;
    private Thread mainThread;
    private int maxValueLengthForLog;
    private String[] userAgents;
    private String[] referrers;
    private Map<Object, String> objectsAlreadyLogged;
    private ScrapeCache scrapeCache;
    // see getDataRecordLogExclusions()
    private int dataRecordLogExclusions;

    /**
     * Needs Linux with ImageMagick's mogrify and tesseract on the path. The image is first
     * converted to an 8-bit uncompressed TIFF, then read by tesseract.
     */
    public String performOCR(File file, String customImageMagickCommands, String customTessearctCommands, int flags) {
        if (customImageMagickCommands == null) customImageMagickCommands = "";
        if (customTessearctCommands == null) customTessearctCommands = "";

        customImageMagickCommands = customImageMagickCommands.trim();
        customTessearctCommands = customTessearctCommands.trim();

        // On any non-Linux platform the result is null, while a failure during OCR yields "".
        // Callers must handle both.
        if (!sutil.isPlatformLinux()) {
            logError("Can only perform OCR on a linux machine with imagemagick and tesseract installed");
            return null;
        }

        String base_filename = file.getAbsolutePath();
        String result = "";
        File txt = new File(file.getAbsolutePath() + ".txt");
        File image = null;
        File tif = new File(file.getAbsolutePath() + ".tif");
        try {
            if (!file.exists()) {
                throw (new Exception("File doesn't exist"));
            } else {
                if (file.isDirectory()) {
                    throw (new Exception("File is a directory"));
                } else {
                    image = file;
                    StringBuffer input = new StringBuffer();
                    StringBuffer error = new StringBuffer();
                    String image_magick_command = "mogrify -format tif -depth 8 -compress None "
                            + customImageMagickCommands + (customImageMagickCommands.length() > 0 ? " " : "")
                            + base_filename;
                    logDebug("Running Image Magick with Command: " + image_magick_command);
                    // The logged string above is only for display. The process receives an
                    // argument array, so base_filename is never re-split on spaces.
                    Process processImageMagick = Runtime.getRuntime().exec(buildCommandArray(
                            "mogrify -format tif -depth 8 -compress None " + customImageMagickCommands,
                            base_filename));
                    BufferedReader stdInput = new BufferedReader(
                            new InputStreamReader(processImageMagick.getInputStream()));
                    BufferedReader stdError = new BufferedReader(
                            new InputStreamReader(processImageMagick.getErrorStream()));
                    String stream;
                    logDebug("Output of ImageMagick:");
                    stream = stdInput.readLine();
                    while (stream != null) {
                        stream = stdInput.readLine();
                    }
                    stream = stdError.readLine();
                    while (stream != null) {
                        error.append(stream);
                        stream = stdError.readLine();
                    }
                    stdInput.close();
                    stdError.close();
                    logDebug(input.toString());
                    logDebug(error.toString());
                    String tesseractCommand = "tesseract " + customTessearctCommands
                            + (customTessearctCommands.length() > 0 ? " " : "") + base_filename + ".tif " + base_filename; // tesseract writes its output to base_filename + ".txt"
                    logDebug("Running Tesseract with Command: " + tesseractCommand);
                    // Tesseract reads the .tif that the mogrify step produced beside the source
                    // file. Its text output is then read back from txt below.
                    Process processTesseract = Runtime.getRuntime().exec(buildCommandArray(
                            "tesseract " + customTessearctCommands, base_filename + ".tif", base_filename));
                    stdInput = new BufferedReader(new InputStreamReader(processTesseract.getInputStream()));
                    stdError = new BufferedReader(new InputStreamReader(processTesseract.getErrorStream()));
                    input = new StringBuffer();
                    error = new StringBuffer();
                    logDebug("Output of Tesseract:");
                    stream = stdInput.readLine();
                    while (stream != null) {
                        input.append(stream);
                        stream = stdInput.readLine();
                    }
                    stream = stdError.readLine();
                    while (stream != null) {
                        error.append(stream);
                        stream = stdError.readLine();
                    }
                    logDebug(input.toString());
                    logDebug(error.toString());
                    FileInputStream fstream = new FileInputStream(txt);
                    DataInputStream in = new DataInputStream(fstream);
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    StringBuilder tesseract_output = new StringBuilder();
                    String line = br.readLine();
                    while (line != null) {
                        tesseract_output.append(line);
                        line = br.readLine();
                    }
                    result = tesseract_output.toString();
                }
            }
        } catch (Exception e) {
            logError("Error occurred during OCR.  Message was: " + e.toString());
        } finally {
            // delete files
            txt.delete();
            // Flag bit 4 keeps the source image and bit 8 keeps the intermediate .tif. The .txt
            // output is always deleted, so OCR text survives only as the return value.
            if ((4 & flags) == 0 && image != null) {
                image.delete();
            }
            if ((8 & flags) == 0) {
                tif.delete();
            }
        }
        log("OCR output: " + result);
        return result;
    }

    /**
     * Splits the command and options on whitespace with StringTokenizer's default delimiters. File
     * arguments are then appended as whole elements, so paths containing spaces stay one argument.
     * For example ("tesseract -l eng", "a b.tif", "a b") gives [tesseract, -l, eng, a b.tif, a b].
     * Options can't hold a quoted value with spaces, because it would be split.
     */
    private static String[] buildCommandArray(String commandAndOptions, String... fileArguments) {
        List<String> command = new ArrayList<String>();
        StringTokenizer tokenizer = new StringTokenizer(commandAndOptions);
        while (tokenizer.hasMoreTokens())
            command.add(tokenizer.nextToken());
        Collections.addAll(command, fileArguments);
        return command.toArray(new String[command.size()]);
    }

    /**
     * <p>Starts caching all pages that get scraped/downloaded while this
     * caching session is running.</p>
     *
     * <p>Caching must be ended, using <code>endCache()</code> or
     * <code>endCacheNoZip()</code>, before another caching session can
     * be started.</p>
     *
     * @bannedExample startCache()
     */
    public void startCache() {
        startCache(true);
    }

    /**
     * A non-null scrapeCache is the only marker that caching is active. A second start logs a
     * message and keeps the running cache and its saveLogs setting.
     */
    public void startCache(boolean saveLogs) {
        if (scrapeCache != null)
            logInfo("Scrape Caching is already running.");
        else
            scrapeCache = new ScrapeCache(this, saveLogs); // also serves as check for activation
    }

    public File cacheHTML(String name, String content) {
        return cacheHTML(name, content, null);
    }

    public File cacheHTML(String name, String content, String encoding) {
        return cacheText(name, content, "html", encoding);
    }

    public File cacheText(String name, String content, String ext) {
        return cacheText(name, content, ext, null);
    }

    /**
     * Without an active cache this only logs at debug level and returns null.
     */
    public File cacheText(String name, String content, String ext, String encoding) {
        File result = null;

        if (scrapeCache == null)
            logDebug("Caching isn't enabled");
        else {
            // With no encoding given, the platform default encoding is used, taken from a
            // throwaway OutputStreamWriter's getEncoding().
            if (encoding == null) {
                OutputStreamWriter temp = null;
                try {
                    temp = new OutputStreamWriter(new ByteArrayOutputStream());
                    encoding = temp.getEncoding();
                } catch (Exception e) {
                } finally {
                    try {
                        if (temp != null)
                            temp.close();
                    } catch (Exception e) {
                    }
                }
            }
            result = scrapeCache.cacheText(name, content, ext, encoding);
            String location = result.getAbsolutePath();
            // Strips the cache directory prefix to log a path relative to the cache. For example
            // "/tmp/cache/a.html" under "/tmp/cache" logs "/a.html".
            location = location.substring(getCache().getCacheDirectory().getAbsolutePath().length(), location.length());
            log("*** Cached text as file: \"" + location + "\" with encoding: " + encoding + " ***");
        }
        return result;
    }

    public File cacheFile(String name, String fileName) {
        return cacheFile(name, new File(fileName));
    }

    /**
     * Without an active cache this returns null and nothing is copied.
     */
    public File cacheFile(String name, File file) {
        File result = null;

        if (scrapeCache == null)
            logDebug("Caching isn't enabled");
        else {
            result = scrapeCache.cacheFile(name, file);
            String location = result.getAbsolutePath();
            location = location.substring(getCache().getCacheDirectory().getAbsolutePath().length(), location.length());
            log("*** Cached file as file: " + location + " ***");
        }
        return result;
    }

    /**
     * Caches the request, response headers and content of the given file's
     * last loaded page.
     * <p>
     * Will take the character set from "charset=" in "content-type" or will
     * default to the session's current character set.
     *
     * @param scrapeableFile the file to be cached, mostly for its name.
     */
    public File cache(ScrapeableFile scrapeableFile) {
        // Builds an HTML page with the last request, the response headers and the page body. It is
        // cached under the file's name in the detected charset.
        String type = getHTTPHeader(scrapeableFile, "Content-Type");
        String charset = "charset=";
        if (type == null || type.toLowerCase().contains(charset) == false)
            type = null;
        else {
            // Takes the text after "charset=", up to the next ';' if one follows. For example
            // "text/html; charset=UTF-8; x=y" gives "UTF-8". The match is found case-insensitively
            // but the value keeps its original case.
            type = type.substring(type.toLowerCase().indexOf("charset=") + charset.length());
            if (type.contains(";"))
                type = type.substring(0, type.indexOf(";"));
        }
        // A missing Content-Type header, or one without a charset, falls back to the session's
        // character set.
        if (type == null)
            type = session.getCharacterSet();
        String lastRequest = scrapeableFile.getLastRequest();
        String responseHeaders = "";
        // Response headers are everything before the first blank line (CRLF CRLF) of the content.
        // The page body shown below starts after that separator.
        if (scrapeableFile.getContentAsString() != null
                && scrapeableFile.getContentAsString().contains(General.CRLF + General.CRLF))
            responseHeaders = scrapeableFile.getContentAsString()
                    .substring(0, scrapeableFile.getContentAsString().indexOf(General.CRLF + General.CRLF));
        String content = "<h3>HTTP Request</h3><pre>" + lastRequest + "</pre>\r\n";
        content = content + "\r\n<h3>HTTP Response Header</h3><pre>" + responseHeaders + "</pre>\r\n<br />\r\n";
        content = content + "\r\n<h3>Page Content</h3>" + scrapeableFile.getContentAsString()
                .substring((responseHeaders + General.CRLF + General.CRLF).length());
        return cacheHTML(scrapeableFile.getName(), content, type);
    }

    public ScrapeCache getCache() {
        return scrapeCache;
    }

    /**
     * Ends the Scrape Cache, storing all the cached text and the log into a
     * zip file.
     *
     * @return The zip file containing all the scrape cache information.
     * @throws IOException
     * @bannedExample throws Exception
     */
    public File endCache() throws IOException {
        return endCache(null);
    }

    public File endCache(String description) throws IOException {
        File result = null;

        if (scrapeCache == null)
            logDebug("Caching isn't enabled");
        else
            result = scrapeCache.zipCache(description);

        // Cleared unconditionally, so after this call startCache can begin a fresh session even if
        // none was running.
        scrapeCache = null;
        return result;
    }

    public File endCacheNoZip() {
        return endCacheNoZip(null);
    }

    public File endCacheNoZip(String description) {
        File result = null;

        if (scrapeCache == null)
            logDebug("Caching isn't enabled");
        else
            result = scrapeCache.endCache(description);

        // As in endCache, the cache is dropped here whether or not it was running. This frees
        // startCache to begin again.
        scrapeCache = null;
        return result;
    }

    public int[] getContainer(String text, String tag) {
        return getContainer(text, tag, 0);
    }

    public int[] getContainer(String text, String tag, int start) {
        NodeDepthUtility nodeDepthFinder = new NodeDepthUtility(this);
        nodeDepthFinder.findNodeContents(text, tag, start);
        int result[] = nodeDepthFinder.getLastTagRange();
        // A negative start index means the tag was not found. getContainerString then returns
        // null.
        if (result[0] < 0)
            logDebug("Container \"" + tag + "\" did not exist in text searched");
        else
            logDebug(
                    "Container \"" + tag + "\" Manually extracted, indices: ( " + result[0] + " , " + result[1] + " )");
        return result;
    }

    public String getContainerString(String text, String tag) {
        return getContainerString(text, tag, 0);
    }

    /**
     * Returns text from the container's start index up to its end index (exclusive), or null when
     * the tag isn't found.
     */
    public String getContainerString(String text, String tag, int start) {
        int location[] = getContainer(text, tag, start);
        String result = null;
        if (location[0] >= 0)
            result = text.substring(location[0], location[1]);
        return result;
    }

    /**
     * <p>Logs the contents of a data record, one line at a time, with the
     * markup of the formatted values stripped.</p>
     *
     * @bannedParam record The data record whose contents should be logged.
     * @bannedExample logDataRecord(scrapeableFile.getDataRecord())
     */
    public void logDataRecord(DataRecord record) {
        logDataRecord(record, true);
    }

    @Moved(value = ScrapingSession.class, note = "Will use a new class that will also be used for all the variable logging", removedParameters = "suppressDebug")
    public void logDataRecord(DataRecord record, boolean suppressDebug) {
        // Saves the current debug suppression state. Every exit path below restores it, so the
        // caller's setting is unchanged afterwards.
        boolean debugSuppression = isSuppressed(1);
        if (suppressDebug)
            suppressMessageType(1, true);

        if (record == null) {
            suppressMessageType(1, debugSuppression);
            return;
        }

        Set keys = record.keySet();
        // Resets per-call formatting state before formatting the record, so values logged by an
        // earlier call don't affect this one.
        objectsAlreadyLogged.clear();
        maxValueLengthForLog = -1;
        if (keys.size() > 0) {
            String varString;
            // Debug output is suppressed while formatting, so only the final stripped lines reach
            // the log.
            suppressMessageType(1, true);
            varString = formatWebValue(null, record, 1);
            suppressMessageType(1, debugSuppression);
            // The formatted value is HTML with one entry per "<br />". Each line has script blocks
            // and then all tags removed before it is logged. Lines that end up empty are skipped.
            String[] varString2 = varString.split("<br />");
            for (String aVarString2 : varString2) {
                String line = aVarString2;
                line = line.replaceAll("<script[^>]*>.*?</script>", "");
                line = line.replaceAll("<([^>])*>", "");
                suppressMessageType(1, true);
                line = tidyString(line, 33);
                suppressMessageType(1, debugSuppression);
                if (line.length() > 0)
                    log(line);
            }
        } else
            log("-------------------- Data Record Contains No Values --------------------");

        suppressMessageType(1, debugSuppression);
    }

    /**
     * <p>Checks a key against the data record log exclusions. The bits 1, 2,
     * 4 and 8 exclude, in that order, the key "DATARECORD", all upper case
     * keys, all lower case keys, and keys that are all one case.</p>
     */
    @Moved(ScrapeStateLogger.class)
    private boolean isLoggableDataRecordKey(Object key) {
        boolean isLoggable = true;
        String keyString = String.valueOf(key);
        if ((1 & dataRecordLogExclusions) != 0)
            isLoggable = isLoggable && !keyString.equals("DATARECORD");
        if ((2 & dataRecordLogExclusions) != 0)
            isLoggable = isLoggable && !keyString.toUpperCase().equals(keyString);
        if ((4 & dataRecordLogExclusions) != 0)
            isLoggable = isLoggable && !keyString.toLowerCase().equals(keyString);
        if ((8 & dataRecordLogExclusions) != 0)
            isLoggable = isLoggable && !keyString.toLowerCase().equals(keyString)
                    && !keyString.toUpperCase().equals(keyString);
        return isLoggable;
    }

    public void setDataRecordLogExclusions(int exclusions) {
        dataRecordLogExclusions = exclusions;
    }

    public int getDataRecordLogExclusions() {
        return dataRecordLogExclusions;
    }

    public <T> List<T> sortSet(Set<T> set) {
        return sortSet(set, true);
    }

    /**
     * ignoreCase only changes how non-numeric strings compare. Numeric strings and non-string
     * elements are ordered the same either way.
     */
    public <T> List<T> sortSet(Set<T> set, boolean ignoreCase) {
        Comparator<T> comparator;
        if (ignoreCase) {
            comparator = new Comparator<T>() {
                @SuppressWarnings("unchecked")
                public int compare(T o1, T o2) {
                    int returnVal;
                    if (o1 instanceof String && o2 instanceof String) {
                        returnVal = ((String) o1).toLowerCase().compareTo(((String) o2).toLowerCase());
                        try {
                            double val1 = Double.parseDouble(((String) o1).trim());
                            double val2 = Double.parseDouble(((String) o2).trim());
                            // When both strings parse as numbers they compare by numeric
                            // difference scaled by 100000 and cut to an int, replacing the text
                            // comparison above. For example "1.5" against "1.25" gives 25000.
                            // Strings that fail to parse keep the case-folded text order.
                            returnVal = (int) ((val1 - val2) * 100000);
                        } catch (Exception e) {
                        }
                    } else {
                        if (o1 instanceof Comparable)
                            returnVal = ((Comparable) o1).compareTo(o2);
                        else if (o2 instanceof Comparable)
                            returnVal = ((Comparable) o2).compareTo(o1);
                        else
                            returnVal = 0;
                    }

                    return returnVal;
                }
            };
        } else {
            comparator = new Comparator<T>() {
                @SuppressWarnings("unchecked")
                public int compare(T obj1, T obj2) {
                    int returnVal;
                    if (obj1 instanceof String && obj2 instanceof String) {
                        returnVal = ((String) obj1).compareTo((String) obj2);
                        try {
                            double val1 = Double.parseDouble(((String) obj1).trim());
                            double val2 = Double.parseDouble(((String) obj2).trim());
                            // This is the same numeric override as in the case-folded comparator.
                            // Only the text fallback differs here, since it is case sensitive.
                            returnVal = (int) ((val1 - val2) * 100000);
                        } catch (Exception e) {
                        }
                    } else {
                        if (obj1 instanceof Comparable)
                            returnVal = ((Comparable) obj1).compareTo(obj2);
                        else {
                            if (obj2 instanceof Comparable)
                                returnVal = ((Comparable) obj2).compareTo(obj1);
                            else
                                returnVal = 0;
                        }
                    }

                    return returnVal;
                }
            };
        }
        return sortSet(set, comparator);
    }

    public <T> List<T> sortSet(Set<T> set, Comparator<? super T> comparator) {
        logDebug("Sorting Set into a list");
        List<T> result = new ArrayList<T>();
        for (T object : set)
            result.add(object);

        // A null comparator sorts by natural ordering, so every element must then be Comparable.
        // The set itself is not reordered; a new list is returned.
        if (comparator == null)
            Collections.sort(result, null);
        else
            Collections.sort(result, comparator);
        return result;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void breakpoint() {
        breakpoint("No message given");
    }

    /**
     * Breakpoints are skipped in server mode, command line mode and Basic Edition, or when
     * disabled or when scraping is stopping. Each skip is logged with the message.
     */
    public void breakpoint(Object message) {
        if (message == null)
            message = "Null message given";
        String messageVariableName = "!__BREAKPOINT_MESSAGE__!";
        if (breakpointsEnabled && session.shouldStopScraping() == false) {
            if (isServerMode()) {
                log("Active breakpoint skipped in server mode: " + message);
            } else if (isCommandLineMode()) {
                log("Active breakpoint skipped in command line mode: " + message);
            } else if (isBasicEdition()) {
                log("Active breakpoint skipped in Basic Edition (breakpoint not supported): " + message);
            } else {
                // While paused, the message is exposed to the session as this variable. It is
                // cleared again once the breakpoint returns.
                session.setVariable(messageVariableName, message);
                log("Breakpoint message: " + message);
                if (isServerMode() && isEnterpriseEdition()) {
                    webDebug("Active Breakpoint reached (proceeding)<br />Message: " + message);
                } else {
                    try {
                        inBreakpoint = true;
                        session.breakpoint();
                    } catch (Exception e) {
                        logError(e);
                    }
                }
                session.setVariable(messageVariableName, null);
            }
        } else {
            log("Breakpoint skipped - Message: " + message);
        }
        // Reset on every path, so waitForBreakpoint in other threads stops waiting once this call
        // returns.
        inBreakpoint = false;
    }

    /**
     * Can be called from a background thread to wait for a breakpoint
     * to be cleared.  If this is called from the main thread it doesn't
     * wait and may log a warning.  There is no performance penalty for
     * this call if there isn't an active breakpoint.
     */
    public void waitForBreakpoint() {
        // Waiting applies only in workbench mode. Everywhere else this returns at once.
        if (!isWorkbenchMode())
            return;

        if (session.getShouldBreakpoint() || inBreakpoint) {
            // On the main thread no wait loop runs. Basic Edition logs a warning, other editions
            // pause once.
            if (mainThread.getId() == Thread.currentThread().getId()) {
                if (isBasicEdition()) {
                    logWarn(
                            "Can't run a wait for breakpoint in the main thread; proceeding through call to waitForBreakpoint()");
                } else {
                    try {
                        sutil.pause(1);
                    } catch (Exception e) {
                        logWarn(
                                "Can't run a wait for breakpoint in the main thread; proceeding through call to waitForBreakpoint()");
                    }
                }
            } else {
                // Background threads poll every 20 ms. They stop when the breakpoint clears,
                // scraping is stopping, or the calling thread is the main thread.
                logDebug("Thread waiting for breakpoint.");
                int loopCount = 1;
                do {
                    try {
                        Thread.sleep(20);
                        loopCount %= 250;

                        // keep alive style pause()
                        if (loopCount == 0)
                            sutil.pause(1);
                    } catch (Exception e) {
                    }
                } while ((session.getShouldBreakpoint() || inBreakpoint)
                        && mainThread.getId() != Thread.currentThread().getId() && !session.shouldStopScraping());
            }
        }
    }

    /**
     * Pause the script for the given number of milliseconds.
     *
     * @param time The amount of time to delay, in milliseconds.
     */
    public void randomPause(int time) {
        randomPause(time, time);
    }

    public void randomPause(int time, boolean showMessage) {
        randomPause(time, time, showMessage);
    }

    /**
     * Pause the script for a little bit at a random delay time in the range
     * given.  The random number used will be generated between and including
     * these 2 numbers.
     *
     * @param min The minimum amount of time to delay, in milliseconds.
     * @param max The maximum amount of time to delay, in milliseconds.
     */
    public void randomPause(int min, int max) {
        randomPause(min, max, true);
    }

    /**
     * Pause the script for a little bit at a random delay time in the range
     * given.  The random number used will be generated between and including
     * these 2 numbers.  The pause ends early if scraping is stopped.
     *
     * @param min         The minimum amount of time to delay, in milliseconds.
     * @param max         The maximum amount of time to delay, in milliseconds.
     * @param showMessage If a "Pausing for:" message should be shown.
     */
    public void randomPause(int min, int max, boolean showMessage) {
        // Math.random() is below 1, so adding range and truncating picks a whole value from min to
        // max inclusive. For example min 100 and max 200 gives range 101 and a pause of 100 to 200
        // ms.
        int range = max - min + 1;
        int pauseDuration = (int) (Math.random() * range + min);
        if (showMessage)
            log("Pausing for: " + pauseDuration + " ms");
        // The pause is split into 50 ms steps, so a stop request ends it within about one step.
        long stopTime = System.currentTimeMillis() + pauseDuration;
        int checkDelay = 50;
        while (System.currentTimeMillis() < stopTime && session.shouldStopScraping() == false) {
            try {
                sutil.pause(checkDelay);
            } catch (Exception e) {
                try {
                    Thread.sleep(checkDelay);
                } catch (Exception eTwo) {
                }
            }
            // Shortens the last step to the time remaining, so the pause doesn't run past stopTime
            // by up to a full step.
            if (System.currentTimeMillis() + checkDelay > stopTime)
                checkDelay = (int) (stopTime - System.currentTimeMillis());
        }
    }

    /**
     * Gets a random user agent string.
     *
     * @return the user agent string to send with the HTTP request.
     */
    public String getRandomUserAgent() {
        // The list is loaded on first use and then reused for every later call.
        if (userAgents == null)
            userAgents = getUserAgents();
        // Math.random() is below 1, so the index is always between 0 and length - 1.
        return userAgents[(int) (Math.random() * userAgents.length)];
    }

    /**
     * Gets a random referrer string.
     *
     * @return the referrer string to send with the HTTP request.
     */
    public String getRandomReferrer() {
        // As with user agents, the referrer list is loaded on first use and reused.
        if (referrers == null)
            referrers = getReferrers();
        return referrers[(int) (Math.random() * referrers.length)];
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetries, boolean onError, boolean onNoMatches) {
        return retryOnFailedLoad(scrapeableFile, maxRetries, onError, onNoMatches, -1);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetries, boolean onError, boolean onNoMatches,
            Pattern regex, boolean regexShouldMatch) {
        return retryOnFailedLoad(scrapeableFile, maxRetries, onError, onNoMatches, -1, regex, regexShouldMatch);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetries, boolean onError, boolean onNoMatches,
            String regex, boolean regexShouldMatch) {
        return retryOnFailedLoad(scrapeableFile, maxRetries, onError, onNoMatches, -1, regex, regexShouldMatch);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetries, boolean onError, boolean onNoMatches,
            String scriptToRun) {
        return retryOnFailedLoad(scrapeableFile, maxRetries, onError, onNoMatches, -1, scriptToRun);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetries, boolean onError, boolean onNoMatches,
            Runnable runOnBadResponse) {
        return retryOnFailedLoad(scrapeableFile, maxRetries, onError, onNoMatches, -1, runOnBadResponse);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetries, boolean onError, boolean onNoMatches,
            Pattern regex, boolean regexShouldMatch, String scriptToRun) {
        return retryOnFailedLoad(scrapeableFile, maxRetries, onError, onNoMatches, -1, regex, regexShouldMatch,
                scriptToRun);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetries, boolean onError, boolean onNoMatches,
            Pattern regex, boolean regexShouldMatch, Runnable runOnBadResponse) {
        return retryOnFailedLoad(scrapeableFile, maxRetries, onError, onNoMatches, -1, regex, regexShouldMatch,
                runOnBadResponse);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetries, boolean onError, boolean onNoMatches,
            String regex, boolean regexShouldMatch, String scriptToRun) {
        return retryOnFailedLoad(scrapeableFile, maxRetries, onError, onNoMatches, -1, regex, regexShouldMatch,
                scriptToRun);
    }
}
