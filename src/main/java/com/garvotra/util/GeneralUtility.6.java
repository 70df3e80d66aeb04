package com.garvotra.util;

import com.belronia.MoveTo;
import com.belronia.Moved;
import com.belronia.NotMoved;
import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.scraper.ScrapingSession;
import com.garvotra.util.generalutility.ProgressBar;
import com.garvotra.util.generalutility.RetryTracker;
import com.garvotra.util.generalutility.StackTraceObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * <p>This utility class contains many useful methods that can be used in your scripts.</p>
 *
 * <p>
 *     <b>Debugging:</b>  Many of these methods are intended to be used for debugging your script
 *     in an easier manner.  Some of these methods can be inserted into the middle of your script
 *     and the current page of the script can be reviewed in the log.
 * </p>
 *
 * <p>
 *     <b>logX:</b> Methods beginning with log write the message to the log.
 * </p>
 *
 * <p>
 *     <b>webX:</b> Methods beginning with web write the message to a web page view.
 * </p>
 *
 */
public class GeneralUtility {

    private ScrapingSession session;

    private boolean breakpointsEnabled;
	private boolean alwaysWriteToLog;
	private Object mainHeaderMessage;
    private boolean loggingSystemInfo;

    private Set<Object> monitoredVariables;
	private Set<String> monitoredPrefixes;
	private Set<String> monitoredPostfixes;
	private Map<String, RetryTracker> retryTrackers;

    private List<String> stackTrace;
    private Map<String, StackTraceObject> stackTraceMap;
    private List<ProgressBar> progressBars;

    private ThreadPoolExecutor threadExecutorPool;

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
	public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetryCount, boolean resetRetriesEachDomain, boolean resetRetriesEachPage, String strSuccessPageRegex, boolean doesRegexPass, final Runnable runOnBadResponse) {
        // Code -1 is passed when the caller gives no status code.
        return retryOnFailedLoad(scrapeableFile, maxRetryCount, resetRetriesEachDomain, resetRetriesEachPage, -1, strSuccessPageRegex, doesRegexPass, runOnBadResponse);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
	public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetryCount, boolean resetRetriesEachDomain, boolean resetRetriesEachPage, int code) {
	    return retryOnFailedLoad(scrapeableFile, maxRetryCount, resetRetriesEachDomain, resetRetriesEachPage, code, (String) null);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
	public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetryCount, boolean resetRetriesEachDomain, boolean resetRetriesEachPage, int code, Pattern strSuccessPageRegex, boolean doesRegexPass) {
        return retryOnFailedLoad(scrapeableFile, maxRetryCount, resetRetriesEachDomain, resetRetriesEachPage, code, strSuccessPageRegex, doesRegexPass, (Runnable) null);
	}

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetryCount, boolean resetRetriesEachDomain, boolean resetRetriesEachPage, int code, String strSuccessPageRegex, boolean doesRegexPass) {
        return retryOnFailedLoad(scrapeableFile, maxRetryCount, resetRetriesEachDomain, resetRetriesEachPage, code, strSuccessPageRegex, doesRegexPass, (Runnable) null);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
	public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetryCount, boolean resetRetriesEachDomain, boolean resetRetriesEachPage, int code, String scriptToRun) {
	    return retryOnFailedLoad(scrapeableFile, maxRetryCount, resetRetriesEachDomain, resetRetriesEachPage, code, (Pattern) null, (boolean) false, scriptToRun);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetryCount, boolean resetRetriesEachDomain, boolean resetRetriesEachPage, int code, Runnable runOnBadResponse) {
        return retryOnFailedLoad(scrapeableFile, maxRetryCount, resetRetriesEachDomain, resetRetriesEachPage, code, (Pattern) null, (boolean) false, runOnBadResponse);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
	public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetryCount, boolean resetRetriesEachDomain, boolean resetRetriesEachPage, int code, String strSuccessPageRegex, boolean doesRegexPass, String scriptToRun) {
	    // Pattern.compile throws PatternSyntaxException on an invalid regex before any retry work.
	    // A null regex is passed on as a null Pattern.
	    Pattern pattern = strSuccessPageRegex == null ? null : Pattern.compile(strSuccessPageRegex);
	    return retryOnFailedLoad(scrapeableFile, maxRetryCount, resetRetriesEachDomain, resetRetriesEachPage, code, pattern, doesRegexPass, scriptToRun);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetryCount, boolean resetRetriesEachDomain, boolean resetRetriesEachPage, int code, String strSuccessPageRegex, boolean doesRegexPass, final Runnable onFail) {
        Pattern pattern = strSuccessPageRegex == null ? null : Pattern.compile(strSuccessPageRegex);
        return retryOnFailedLoad(scrapeableFile, maxRetryCount, resetRetriesEachDomain, resetRetriesEachPage, code, pattern, doesRegexPass, onFail);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
	public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetryCount, boolean resetRetriesEachDomain, boolean resetRetriesEachPage, int code, Pattern strSuccessPageRegex, boolean doesRegexPass, String scriptToRun){
        // A failing script is caught and only its message logged, so the retry still proceeds.
        // With no script the Runnable stays null.
        Runnable task = null;
        if(scriptToRun != null) {
            task = new Runnable() {
                @Override
                public void run() {
                    try {
                        log("Executing Script: " + scriptToRun);
                        session.executeScript(scriptToRun);
                    } catch (Exception ex) {
                        logError(ex.getMessage());
                    }
                }
            };
        }
	    return retryOnFailedLoad(scrapeableFile, maxRetryCount, resetRetriesEachDomain, resetRetriesEachPage, code, strSuccessPageRegex, doesRegexPass, task);
    }

    @NotMoved("Added an entire system of retry policies to ScrapeableFile.  Use those instead")
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetryCount, boolean resetRetriesEachDomain, boolean resetRetriesEachPage, int code, Pattern strSuccessPageRegex, boolean doesRegexPass, final Runnable onFail) {

		// Trackers are keyed by scrapeable file name, so files sharing a name share one retry
		// count for the life of this object.
		RetryTracker retryTracker = retryTrackers.get(scrapeableFile.getName());

        if(retryTracker == null) {
            retryTracker = new RetryTracker(this, scrapeableFile.getName());
            retryTrackers.put(scrapeableFile.getName(), retryTracker);
        }

        return retryTracker.retryOnFailedLoad(scrapeableFile, maxRetryCount, resetRetriesEachDomain, resetRetriesEachPage, code, strSuccessPageRegex, doesRegexPass, onFail);
	}

	public BufferedImage rescaleImage(BufferedImage inputImage, int maxWidth, int maxHeight) {
		// A null image gives null rather than an exception. Any other result is a new
		// TYPE_INT_ARGB image.
		if ( inputImage == null ) {
			return null;
		}

		int originalWidth = inputImage.getWidth();
		int originalHeight = inputImage.getHeight();
		double originalAspectRatio = originalWidth / (double) originalHeight;

		int outputWidth;
		int outputHeight;
		// Fits the longer side first, then clamps whichever side still overflows. 1000x900 within
		// 500x200: width 500 gives height 450, which exceeds 200, so height 200 and width 222.
		// Casts truncate, so sides can be one pixel short of the exact ratio.
		if ( originalAspectRatio > 1 ) {
			outputWidth = maxWidth;
			outputHeight = (int) ( outputWidth / originalAspectRatio );
		} else {
			outputHeight = maxHeight;
			outputWidth = (int) ( outputHeight * originalAspectRatio );
		}
		if ( outputWidth > maxWidth ) {
			outputWidth = maxWidth;
			outputHeight = (int) ( outputWidth / originalAspectRatio );
		}
		if ( outputHeight > maxHeight ) {
			outputHeight = maxHeight;
			outputWidth = (int) ( outputHeight * originalAspectRatio );
		}

		BufferedImage outputImage = new BufferedImage( outputWidth, outputHeight, BufferedImage.TYPE_INT_ARGB );
		Graphics2D g2d = outputImage.createGraphics();
		// Draws the whole source into the whole target, so smaller images are enlarged too. 100x50
		// within 400x400 becomes 400x200.
		g2d.drawImage( inputImage, 0, 0, outputWidth, outputHeight, 0, 0, inputImage.getWidth(), inputImage.getHeight(), null );
		g2d.dispose();

		return outputImage;
	}
    public void setBreakpoints(boolean breakpointsEnabled) {
        this.breakpointsEnabled = breakpointsEnabled;
    }

    @Moved(ScrapingSession.class)
	public void addMonitoredVariable( Object key ) {
		// Logs only when the key is new; adding an existing key changes nothing.
		if ( !monitoredVariables.contains(key)) {
			logDebug(" == Now watching session variable: " + key);
		}
		monitoredVariables.add(key);
	}

    @Moved(ScrapingSession.class)
	public void addMonitoredPrefix( String prefix ) {
		if ( !monitoredPrefixes.contains(prefix)) {
			logDebug(" == Now watching session variable prefix: " + prefix );
		}
		monitoredPrefixes.add( prefix );
	}

    @Moved(ScrapingSession.class)
	public void addMonitoredPostfix( String postfix ) {
		if ( !monitoredPostfixes.contains(postfix)) {
			logDebug(" == Now watching session variable postfix: " + postfix);
		}
		monitoredPostfixes.add( postfix );
	}

    @Moved(ScrapingSession.class)
	public void removeMonitoredVariable( Object key ) {
		// Logs only when the key was present; removing an absent key is silent.
		if ( monitoredVariables.contains(key)) {
			logDebug(" == No longer watching session variable: " + key);
		}
		monitoredVariables.remove(key);
	}

    @Moved(ScrapingSession.class)
	public void removeMonitoredPrefix( String prefix ) {
		if ( monitoredPrefixes.contains(prefix)) {
			logDebug(" == No longer watching session variable prefix: " + prefix);
		}
		monitoredPrefixes.remove( prefix );
	}

    @Moved(ScrapingSession.class)
	public void removeMonitoredPostfix( String postfix ) {
		if ( monitoredPostfixes.contains(postfix)) {
			logDebug(" == No longer watching session variable postfix: " + postfix);
		}
		monitoredPostfixes.remove( postfix );
	}

    @Moved(ScrapingSession.class)
	public void removeAllMonitoredVariables() {
		monitoredVariables.clear();
		monitoredPrefixes.clear();
		monitoredPostfixes.clear();
	}

	public void setAlwaysWriteToLog( boolean shouldWrite ) {
		alwaysWriteToLog = shouldWrite;
	}

	public void setMainHeader( Object mainHeaderMessage ) {
		this.mainHeaderMessage = mainHeaderMessage;
	}

    @Moved(ScrapeStateLogger.class)
	public Set getMonitoredVariables() {
        // Before collecting names, refreshes the thread count and proxy entries so they show up in
        // the returned set. This is skipped when loggingSystemInfo is set.
        if(!loggingSystemInfo) {
            prepareThreadCountForLog();
            prepareProxyInfoForLog();
        }

		// Returns a new set. Exact keys keep their original objects, while prefix and postfix
		// matches are added as strings. A key matched by several rules appears once.
		Set<Object> variableNames = new HashSet<Object>();
		for ( Iterator it = monitoredVariables.iterator(); it.hasNext(); ) {
			Object key = it.next();
			variableNames.add( key );
		}
		for ( String prefix : monitoredPrefixes ) {
			for ( Object objectKey : ((AbstractMap) session.getScrapingSessionState().getVariables()).keySet() ) {
				String key = "" + objectKey;
				if (key.startsWith( prefix )) {
					variableNames.add( key );
				}
			}
		}
		for ( Iterator it = monitoredPostfixes.iterator(); it.hasNext(); ) {
			String postfix = "" + it.next();
			for ( Object objectKey : ((AbstractMap) session.getScrapingSessionState().getVariables()).keySet() ) {
				String key = "" + objectKey;
				if (key.endsWith( postfix )) {
					variableNames.add( key );
				}
			}
		}
		return variableNames;
	}

    @Moved(value = ScrapeStateLogger.class, note = "Merged to a single getGeneralInfoVariables method")
    private void prepareThreadCountForLog() {
        // The background thread count is only tracked once a thread pool exists.
        if(threadExecutorPool != null) {
            addMonitoredVariable(" Active Background Threads");
            session.setVariable(" Active Background Threads", getActiveThreadsCount());
        }
    }

    @Moved(value = ScrapeStateLogger.class, note = "Merged to a single getGeneralInfoVariables method")
    private void prepareProxyInfoForLog() {
        // Proxy precedence: a non-empty manual host overrides everything, then the pool's current
        // server, then the NT host. The result looks like "host:8080".
        String manualProxy = session.getExternalProxyHost();
        String manualNTProxy = session.getExternalNTProxyHost();
        ProxyServer proxyServer = session.getCurrentProxyServerFromPool();
        String auto = null;
        String port = null;
        if(proxyServer != null) {
            auto = proxyServer.getHost();
            port = "" + proxyServer.getPort();
        } else if(manualNTProxy != null && !manualNTProxy.equals("")) {
            auto = manualNTProxy;
            port = session.getExternalProxyPort();
        }

        if(manualProxy != null && !manualProxy.equals("")) {
            auto = manualProxy;
            port =  session.getExternalProxyPort();
        }

        String p = null;
        if(auto != null) {
            p = auto;
            if(port != null) {
                p += ":" + port;
            }
        }

        // With no proxy, the entry is unwatched and its session value set to null.
        if(p == null) {
            removeMonitoredVariable(" Current Proxy");
        } else {
            addMonitoredVariable(" Current Proxy");
        }

        session.setVariable(" Current Proxy", p);
    }

	public void logSessionVariables() {
		log( "========================== Session Variables ==========================" );
		for ( Object key : ((AbstractMap) session.getScrapingSessionState().getVariables()).keySet() ) {
			log( "-- Key: \"" + key + "\"" );
			log( "----- Value: \"" + session.getVariable( (String) key ) + "\"" );
			// Each whitespace character becomes "_", so leading and trailing spaces are visible.
			// "a b " logs as "a_b_".
			log( "-------- Key (no ws): " + ("" + key).replaceAll( "\\s", "_" ) );
			log( "----------- Value (no ws): " + ("" + session.getVariable( (String) key )).replaceAll( "\\s", "_" ) );
		}
        log( "========================== Session Variables ==========================" );
		log( ((AbstractMap) session.getScrapingSessionState().getVariables()).keySet().size() + " total variables" );
		log( "========================== End Session Variables ==========================" );
	}

	public void logMonitoredVariables() {
		logMonitoredVariables( "" );
	}

    @MoveTo(value = ScrapingSession.class, note = "will use a new logging class")
	public void logMonitoredVariables( Object message ) {
		// Keeps the current suppression flag for message type 1 so every temporary suppression
		// below can put it back. Debug output from helper calls is hidden this way.
		boolean oldTurnOffDebugMsgs = isSuppressed(1);

        if(isDebugMode()) {
            logWarn("Running in Debug Mode");
        }

        if ( mainHeaderMessage != null ) {
			log("-------------------- " + mainHeaderMessage + " --------------------");
		}

        if ( message != null && !message.equals( "" ) ) {
            String messageString = "" + message;
			log("=================== Log Variables with Message ===============");
			log( messageString );
		}

        // Every name in stackTrace needs an entry in stackTraceMap. The list order gives the
        // numbering.
        if(isStackTraceEnabled()) {
            log("=================== Current Stack Trace ===============");
            for(int i = 0; i < stackTrace.size(); i++) {
                String item = stackTrace.get(i);
                log(""+i +": " + stackTraceMap.get(item).getLogOutput());
            }
        }

        if(progressBars.size() > 0) {
            log("=================== Current Scrape Progress ===================");
        }
        // Each bar supplies several lines, and null lines are skipped.
        for(ProgressBar progressBar : progressBars) {
            suppressMessageType(1, true);
            String[] progressDisplay = progressBar.getLogDisplay();
            suppressMessageType(1, oldTurnOffDebugMsgs);

            for(String item : progressDisplay) {
                if(item != null) {
                    log(item);
                }
            }
        }

		suppressMessageType(1, true);
		Set vars = getMonitoredVariables();
		suppressMessageType(1, oldTurnOffDebugMsgs);

        if ( vars.size() > 0 ) {
            log("=================== Variables being monitored ===============");
			suppressMessageType(1, true);
            String[] varString = getWebReadyVariables(-1).split("<br />");
			suppressMessageType(1, oldTurnOffDebugMsgs);
            for ( String line : varString ) {
                // Tags are stripped so the web-ready text reads plainly in the log. Script blocks
                // go first so their bodies are removed too, and lines left empty are not logged.
                line = line.replaceAll("<script[^>]*>.*?</script>", "");
                line = line.replaceAll("<([^>])*>", "");
				suppressMessageType(1, true);
                line = tidyString( line, 33 );
				suppressMessageType(1, oldTurnOffDebugMsgs);
                if (line.length() > 0) {
                    log(line);
                }
            }
            log( "================ End variables being monitored ==============" );
        } else {
            log( "=================== No Variables being monitored ===============" );
        }
		log( "============== Message logged at " + getCurrentTime() + " ==============" );
		suppressMessageType(1, oldTurnOffDebugMsgs);
		// Runs only after the whole block, including the time stamp, has been logged.
		waitForBreakpoint();
	}

    /**
     * Logs a warning message to the log and writes it to the page view for the current scrapeable file.
     * The page html will also be written to the log.
     *
     * @param scrapeableFile The scrapeable file that is causing an error
     * @param message The error message to be written
     */
    public void logErrorOnPage(ScrapeableFile scrapeableFile, Object message) {
        // Defaults to a warning (type 3) with the default save behaviour.
        logErrorOnPage(scrapeableFile, message, 3);
    }

    /**
     * <p>Logs a message to the log and writes it to the page view for the current scrapeable file.
     * The page's html will also be written to the log.</p>
     *
     * <p><b>Message Types:</b><br />
     * <ul>
     *      <li>1 = Debug</li>
     *      <li>2 = Message</li>
     *      <li>3 = Warning</li>
     *      <li>4 = Error</li>
     * </ul>
     * </p>
     *
     * @param scrapeableFile The scrapeable file that is causing an error
     * @param message The message to be written
     * @param messageType An integer from 1 to 4 identifying which type of message to use.
     */
    public void logErrorOnPage(ScrapeableFile scrapeableFile, Object message, int messageType) {
        logErrorOnPage(scrapeableFile, message, messageType, 0);
    }

   /**
    * <p>Logs a message to the log and writes it to the page view for the current scrapeable file.
    * The page's html will also be written to the log.</p>
    *
    * @param scrapeableFile The scrapeable file that is causing an error
    * @param message The message to be written
    * @param messageType An integer from 1 to 4 identifying which type of message to use.
    * @param saveMessage Whether the message should be saved
    */
    public void logErrorOnPage(ScrapeableFile scrapeableFile, Object message, int messageType, boolean saveMessage) {
        // true maps to 1 (save) and false to 2 (don't save). 0 is kept for the default.
        logErrorOnPage(scrapeableFile, message, messageType, saveMessage ? 1 : 2);
    }

    // saveMessage: 0 = use the default save behaviour, 1 = save, 2 = don't save
    private void logErrorOnPage(ScrapeableFile scrapeableFile, Object message, int messageType, int saveMessage) {
        // These session variables exist only for the duration of this call. The prefix watch makes
        // them appear in monitored output, and the final lines clear and unwatch them again.
        addMonitoredPrefix("!!Scrapeable File");
		session.setVariable("!!Scrapeable File", scrapeableFile);

		String post = scrapeableFile.getCurrentPOSTData();
		Map<String, String> postDataMap = new HashMap<String, String>();
		// Splits POST data on "&" and then "=", keeping only the first two pieces. "a=1&b&d=x=y"
		// gives a=1, b="", d=x. Pieces are HTML-unescaped, and a repeated key keeps its last
		// value.
		if(post != null && !post.equals("")) {
		final String[] params = post.split("&");
			for(String param : params) {
				final String[] kvPair = param.split("=");
				String key = "";
				String value = "";
				if(kvPair.length < 2) {
					if(param.startsWith("=")) {
						value = StringEscapeUtils.unescapeHtml(kvPair[0]);
					} else {
						key = StringEscapeUtils.unescapeHtml(kvPair[0]);
					}
				} else {
					key = StringEscapeUtils.unescapeHtml(kvPair[0]);
					value = StringEscapeUtils.unescapeHtml(kvPair[1]);
				}

				postDataMap.put(key, value);
			}
		}
        if(postDataMap.size() > 0) {
            session.setVariable("!!Scrapeable File - Post Parameters", postDataMap);
        }

        if(saveMessage == 0) {
            if(messageType == 1) {
                webDebug(message);
            } else if(messageType == 2) {
                // Uses the default save behaviour of the web methods.
                webMessage(message);
            } else if(messageType == 3) {
                webWarn(message);
            } else if(messageType == 4) {
                webError(message);
            } else {
                webWarn(message + "<br /><span style=\"font-weight: bold;\">" + "logErrorOnPage - Invalid message type given" + "</span>");
            }
        } else {
            // saveMessage 1 saves and 2 does not.
            boolean save = saveMessage == 1;

            if(messageType == 1) {
                webDebug(message, save);
            } else if(messageType == 2) {
                webMessage(message, save);
            } else if(messageType == 3) {
                webWarn(message, save);
            }  else if(messageType == 4) {
                webError(message, save);
            } else {
                webWarn(message + "<br /><span style=\"font-weight: bold;\">" + "logErrorOnPage - Invalid message type given" + "</span>", save);
            }
        }

		// The page HTML is logged with the log level set to messageType, and the previous level is
		// put back afterwards.
		int oldLogLevel = getLogLevel();
		setLogLevel( messageType );
		logPageHTML( scrapeableFile );
		setLogLevel( oldLogLevel );

        session.setVariable("!!Scrapeable File", null);
        session.setVariable("!!Scrapeable File - Post Parameters", null);
		removeMonitoredPrefix("!!Scrapeable File");
	}

    @Moved(value = ScrapeableFile.class, removedParameters = "scrapeableFile")
	public String getHTTPHeader(ScrapeableFile scrapeableFile, String headerName) {
        String value = null;
        // A status code of -1 returns null at once, with no debug message and no parsing.
        if( scrapeableFile.getStatusCode() == -1 ) {
            return value;
        }
        logDebug("Attempting to find header \"" + headerName + "\" in Scrapeable File \"" + scrapeableFile.getName() + "\"");
        try {
            // Headers are the content up to the first blank line (CRLF CRLF). Content with no
            // blank line makes substring throw, which the catch below turns into a warning and a
            // null result.
            final String headers = scrapeableFile.getContentAsString().substring(0, scrapeableFile.getContentAsString().indexOf(General.CRLF + General.CRLF));
            // The header must follow a newline, so the status line never matches. The match
            // ignores case, and only the first occurrence is returned: "\nContent-Type: text/html"
            // yields "text/html".
            final Pattern headerNamePattern = Pattern.compile("(?i)\\n" + headerName + ": ([^\\r\\n]*)");
            final Matcher matcher = headerNamePattern.matcher(headers);
            if ( matcher.find() ) {
                value = matcher.group(1);
            }
        } catch(Exception ex) {
            logWarn("Unable to get header from scrapeable file: " + headerName);
        }


		return value;
	}

    @NotMoved
	public void logPageHTML( ScrapeableFile scrapeableFile ) {
		log(" ");
		log("=================== Page HTML for Scrapeable File: " + scrapeableFile.getName() + " ===================");
		log(" ");
		log(scrapeableFile.getContentAsString());
		log(" ");
		log("=================== End Page HTML for Scrapeable File: " + scrapeableFile.getName() + " ===================");
		log(" ");
	}

    public void addAutoProgressBar(String title, String... items) {
        final com.garvotra.util.generalutility.AutoProgressBar progressBar = new com.garvotra.util.generalutility.AutoProgressBar(this, title, items);
        // Relies on AutoProgressBar equality. An equal bar already present is removed along with
        // every bar after it, so the new bar is always last and its index is size-1.
        int i = progressBars.indexOf(progressBar);
        if(i >= 0) {
            while(progressBars.size() > i) {
                progressBars.remove(i);
            }
        }
        progressBars.add(progressBar);
        progressBar.setIndex(progressBars.indexOf(progressBar));
        progressBar.setProgressBarList(progressBars);
    }
    public void addAutoProgressBar(String title, Collection<String> items) {
        // Same replacement rule as the varargs overload.
        final com.garvotra.util.generalutility.AutoProgressBar progressBar = new com.garvotra.util.generalutility.AutoProgressBar(this, title, items);
        int i = progressBars.indexOf(progressBar);
        if(i >= 0) {
            while(progressBars.size() > i) {
                progressBars.remove(i);
            }
        }
        progressBars.add(progressBar);
        progressBar.setIndex(progressBars.indexOf(progressBar));
        progressBar.setProgressBarList(progressBars);
    }
    public void addAutoProgressBar(String title, String[][] items) {
        addAutoProgressBar(title, items, 0);
    }
    public void addAutoProgressBar(String title, String[][] items, int column) {
        final List<String> fileNames = new ArrayList<>();
        for(String[] file : items) {
            // Every row must have at least column+1 entries.
            fileNames.add(file[column]);
        }
        final com.garvotra.util.generalutility.AutoProgressBar progressBar = new com.garvotra.util.generalutility.AutoProgressBar(this, title, fileNames);
        int i = progressBars.indexOf(progressBar);
        if(i >= 0) {
            while(progressBars.size() > i) {
                progressBars.remove(i);
            }
        }
        progressBars.add(progressBar);
        progressBar.setIndex(progressBars.indexOf(progressBar));
        progressBar.setProgressBarList(progressBars);
    }
}
