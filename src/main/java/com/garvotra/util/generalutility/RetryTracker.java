package com.garvotra.util.generalutility;

import com.garvotra.scraper.ScrapeableFile;
import com.garvotra.util.GeneralUtility;
import com.garvotra.util.ProxyServer;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Class that stores retry data for the utility
 *
 *
 */
public class RetryTracker {
    /** The utility reference */
    private GeneralUtility util;
    
    /**
     * Set while the loop runs. A nested call during that time only overwrites the settings used by
     * the running loop, starts no second loop, and returns true.
     */
    private boolean isRetrying;
    
    /**
     * totalRetries counts every rescrape. validTries and totalFailed count one outcome per loop
     * run. None of these counters are reset, so they add up over the tracker's lifetime.
     */
    private long totalRetries = 0;
    
    private long validTries = 0;
    
    private long totalFailed = 0;
    
    
    /** File currently being retried, set when actually running the loop */
    private ScrapeableFile scrapeableFile = null;
    
    /** Number that should never be passed before the retry loop breaks, -1 = infinite */
    private long maxRetries = 0;
    
    /** Flag if the retry loop should retry when there are errors on the request */
    private boolean onError = false;

    /** Flag if the retry loop should retry when there are no extraction matches for the request */
    private boolean onNoMatches = false;

    /** If geater or equal to zero, then this is the status code that should not trigger a retry */
    private int expectedStatusCode = -1;
    
    /** Regex that checks for additional errors in the request response (not setting this will skip the check) */
    private Pattern regex = null;
    
    /** Flag if the regex should match for the response to be acceptable (false means that there shouldn't be a match found) */
    private boolean regexShouldMatch = true;
    
    /** Runnable to perform to fix something, if return value is still bad, then retry */
    private Runnable runOnBadResponse = null;

    /** Amount of time the method has retried */
    private long retries = 0;
    
    /** Name of this retry tracker */
    private String name;

    
    /**
     * Constructor for it
     * 
     * @param utility   Reference to the utility
     * @param name      Name of this file retrier
     */
    public RetryTracker(GeneralUtility utility, String name) {
        util = utility;
        this.name = name;
    }
    
    
    /**
     * Retry when the page load results in errors
     * <p>
     * Any check not covered by the parameters needs to be done inside the "runOnBadResponse" runnable
     * 
     * @param   scrapeableFile              File that errored on request
     * @param   maxRetries                  Max number of retries it will attempt, if value is -1, then it is infinate
     * @param   onError                     If true, then retry when a request has an error associated with it
     * @param   onNoMatches                 If true, then retry if there are no matches found in the request
     * @param   expectedStatusCode          Expected status code (-1 = skip this check), see the "HttpURLConnection" static class codes for possible values
     * @param   regex                       Regex to search through the content (if null, skip this check)
     * @param   regexShouldMatch            If true, then it is bad if the regex does NOT match; if false, then it is bad if it DOES match
     * @param   runOnBadResponse            Runnable to be run if the checks fail
     * @return                              True if no errors occured in the processing of the on retry, if false returned, then the provider that called this should emit error messages to the requester
     */
    public boolean retryOnFailedLoad(ScrapeableFile scrapeableFile, int maxRetries, boolean onError, boolean onNoMatches, int expectedStatusCode, Pattern regex, boolean regexShouldMatch, Runnable runOnBadResponse) {
        boolean result = true;
        this.scrapeableFile = scrapeableFile;
        // -1 means no limit. 0 means the response is checked once and never rescraped.
        this.maxRetries = maxRetries;
        this.onError = onError;
        this.onNoMatches = onNoMatches;
        this.expectedStatusCode = expectedStatusCode;
        this.regex = regex;
        this.regexShouldMatch = regexShouldMatch;
        this.runOnBadResponse = runOnBadResponse;
        
        if (!isRetrying) {
            isRetrying = true;
            try {
                result = runRetryLoop();
            } finally {
                isRetrying = false;
            }
        }
        
        return result;
    }
    
    
    public long getTotalRetries() {
        return totalRetries;
    }

    
    public long getTotalValidTries() {
        return validTries;
    }

    
    public long getTotalFailed() {
        return totalFailed;
    }
    
    
    /**
     * Method that cycles through the retry logic, rescraping the file while the response is bad
     * 
     * @return  True if a good response was gotten
     */
    private boolean runRetryLoop() {
        retries = 0;
        boolean wasBadResponse = checkForBadResponse();
        // For example, with maxRetries 3 there are at most 3 rescrapes and 4 checks. A stop
        // request on the session ends the loop early, and the run then counts as failed.
        while (wasBadResponse && (retries < maxRetries || maxRetries == -1) && !util.getSession().shouldStopScraping()) {
            retries++;
            totalRetries++;
            
            Map<String, Object> stats = new HashMap<String, Object>();
            stats.put("Total Retries", totalRetries);
            stats.put("Total Failures", totalFailed);
            stats.put("Total Valid", validTries);
            // Retries plus failures over all attempts, rounded to two decimals. For example, 2
            // retries, 1 failure and 7 valid give 3 × 10000 / 10 = 3000, so 30.0. The denominator
            // is at least 1 here, since totalRetries was just incremented.
            stats.put("Percent Bad", Math.round((totalRetries + totalFailed) * 10000d / (validTries + totalRetries + totalFailed)) / 100d);
            // The stats stay in the session only while the message is logged. The line after the
            // log removes them.
            util.getSession().setVariable("!!Scrapeable File - Stats on retry", stats);
            
            util.logErrorOnPage(scrapeableFile, "Page loaded with errors, retrying...  Retry " + retries + " of " + (maxRetries == -1 ? "Infinity" : maxRetries), GeneralUtility.LOG_INFO);
            
            //-- Remove the session values so they don't interfere with the new values
            util.getSession().setVariable("!!Scrapeable File - Retry Values", null);
            util.getSession().setVariable("!!Scrapeable File - Stats on retry", null);
            util.scrapeFile(scrapeableFile.getName());
            wasBadResponse = checkForBadResponse();
        }
        
        // Each run adds exactly one outcome, however many retries it took.
        if (!wasBadResponse) {
            validTries++;
        } else {
            totalFailed++;
            
            Map<String, Object> stats = new HashMap<String, Object>();
            stats.put("Total Retries", totalRetries);
            stats.put("Total Failures", totalFailed);
            stats.put("Total Valid", validTries);
            stats.put("Percent Bad", Math.round((totalRetries + totalFailed) * 10000d / (validTries + totalRetries + totalFailed)) / 100d);
            util.getSession().setVariable("!!Scrapeable File - Stats on retry", stats);
            
            util.logErrorOnPage(scrapeableFile, "Page failed to load correctly after " + retries + " tries", GeneralUtility.LOG_WARN);
            
            util.getSession().setVariable("!!Scrapeable File - Stats on retry", null);
        }

        //-- Clean up for the next run
        scrapeableFile = null;
        // checkForBadResponse dereferences scrapeableFile, so it can only run after
        // retryOnFailedLoad has set it.
        regex = null;
        runOnBadResponse = null;
        util.getSession().setVariable("!!Scrapeable File - Retry Values", null);
        
        return !wasBadResponse;
    }
    
    /**
     * Check for error
     * 
     * @return  True if an error was found
     */
    private boolean checkForBadResponse() {
        //-- Support manual handling...
        if (util.getSession().getVariable("_PAGE_IS_VALID") != null && util.getSession().getVariable("_PAGE_IS_VALID") instanceof Boolean) {
            // A preset Boolean decides the result before any check, and it is not removed here, so
            // later checks keep seeing it. Values that are not Boolean are ignored.
            util.logInfo("Page validity being manually set from the *PRESET* \"_PAGE_IS_VALID\" session variable");
            return !(Boolean) util.getSession().getVariable("_PAGE_IS_VALID");
        }
        
        Map<String, Object> retryValues = new HashMap<String, Object>();
        // The status code check is skipped when the expected code is negative, or in the basic
        // edition.
        boolean badResponse = onError && scrapeableFile.wasErrorOnRequest();
        badResponse = badResponse || (onNoMatches && scrapeableFile.noExtractorPatternsMatched());
        badResponse = badResponse || (expectedStatusCode >= 0 && !util.isBasicEdition() && scrapeableFile.getStatusCode() != expectedStatusCode);
        String contentType = util.getHTTPHeader(scrapeableFile, "Content-Type");
        if (contentType == null) {
            contentType = "";
        }
        contentType = contentType.toLowerCase();
        // The regex is applied only to text, XML or JSON content. A missing Content-Type header
        // counts as empty, so the regex check is skipped.
        if (regex != null && (contentType.contains("text") || contentType.contains("xml") || contentType.contains("json"))) {
            boolean matchFound = regex.matcher(scrapeableFile.getContentAsString()).find();
            if (regexShouldMatch) {
                //-- If the regex should match, then no match is bad
                badResponse = badResponse || !matchFound;
            } else {
                //-- If the regex match is bad, then a match is bad
                badResponse = badResponse || matchFound;
            }
            
            retryValues.put("Regex", regex.pattern());
            retryValues.put("Regex Matched", matchFound);
            retryValues.put("Regex Should Match", regexShouldMatch);
        }
        // The runnable runs only for a bad response. The current file is exposed through
        // _CURRENT_SCRAPEABLE_FILE only for the length of the run.
        if (badResponse && runOnBadResponse != null) {
            setProxyValues(retryValues);
            util.getSession().setVariable("_CURRENT_SCRAPEABLE_FILE", scrapeableFile);
            util.logInfo("Processing bad response...");
            try {
                runOnBadResponse.run();
            } finally {
                util.getSession().setVariable("_CURRENT_SCRAPEABLE_FILE", null);
            }
        }
        
        //-- Support manual handling...
        if (util.getSession().getVariable("_PAGE_IS_VALID") != null && util.getSession().getVariable("_PAGE_IS_VALID") instanceof Boolean) {
            util.logInfo("Page validity being manually set from the \"_PAGE_IS_VALID\" session variable");
            // This lets the runnable, or a script, override the verdict. The variable is then
            // removed, so it applies to this check only.
            badResponse = !(Boolean) util.getSession().getVariable("_PAGE_IS_VALID");
            util.getSession().setVariable("_PAGE_IS_VALID", null);
            util.logDebug("\"_PAGE_IS_VALID\" was removed from the session variables");
            retryValues.put("Manually Set As Valid", !badResponse);
        }
        
        //-- Store off the retry values just incase they are needed for processing
        util.getSession().setVariable("!!Scrapeable File - Retry Values", retryValues);
        
        return badResponse;
    }

    /**
     * Convenience method for shorter code
     * 
     * @param   valueMap     Map of values to render
     */
    private void setProxyValues(Map<String, Object> valueMap) {
        String manualProxy = util.getSession().getExternalProxyHost();
        String manualNTProxy = util.getSession().getExternalNTProxyHost();
        ProxyServer autoProxy = util.getSession().getCurrentProxyServerFromPool();
        String currentProxy = null;
        String currentPort = null;
        
        // The manual proxy host overrides the pool proxy, and the pool proxy overrides the NT
        // proxy host. When none is set, both values are stored as null.
        if (autoProxy != null) {
            currentProxy = autoProxy.getHost();
            currentPort = "" + autoProxy.getPort();
        } else if (manualNTProxy != null && !manualNTProxy.equals("")) {
            currentProxy = manualNTProxy;
            currentPort = util.getSession().getExternalProxyPort();
        }
        if (manualProxy != null && !manualProxy.equals("")) {
            currentProxy = manualProxy;
            currentPort = util.getSession().getExternalProxyPort();
        }
        
        valueMap.put("Proxy Address", currentProxy);
        valueMap.put("Proxy Port", currentPort);
    }
}
