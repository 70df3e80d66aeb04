package com.garvotra.util.generalutility;

import com.garvotra.util.GeneralUtility;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Progress bar object class
 * <p>
 * Is used as a part of a collection of progress bars to show the progression of the provider scraping activities.  Progress bars are generally used as part of a hierarchy where the Title represents something significant to the user.
 * 
 *
 */
public class ProgressBar {
    /** Utility reference */
    protected GeneralUtility util;
    
    /** Time that this progress bar was created */
    protected long creationTime;

    /** Current progress percent */
    protected double progress;
    
    /** Current count or record in a list */
    protected double currentRecord;
    
    /** Total count or records in a list */
    protected double totalRecords;
    
    /** String title to show with the progress bar */
    private String title;
    
    /** Last time that an event happened which should show that progress is being made */
    protected long lastUpdate;
    
    /** List of progress bars for my level and levels above and below for time remaining calculations */
    protected List<ProgressBar> progressBars;
    
    /** My index if a part of a progress bar chain */
    protected int myIndex;
    
    /** Array of colors that the progress bar should be in steps with */
    private static final Color[] BAR_COLORS = new Color[] {
                new Color(255, 100, 100),
                new Color(255, 195, 100),
                new Color(255, 255, 140),
                new Color(190, 235, 160),
                new Color(100, 255, 125)
            };

    
    /**
     * Constructor for progress bar
     * 
     * @param   utility  Utility reference 
     */
    public ProgressBar(GeneralUtility utility) {
        util = utility;
        initialize();
    }
    
    /**
     * Initialize the progress bar
     */
    private void initialize() {
        creationTime = System.nanoTime();
        // -1 means the position is not known yet. setProgress looks it up in progressBars on its
        // first call.
        myIndex = -1;
        // Stays null until setProgressBarList is called. setProgress, updateProgress and
        // getRemainingTime all dereference it, so the list must be set first.
        progressBars = null;
        progress = 0;
        totalRecords = 0;
        currentRecord = 0;
        // Starting equal to creationTime makes the elapsed time zero until the first update.
        lastUpdate = creationTime;
        title = "Progress";
    }
    
    /**
     * Set the index of the progress bar for calculations involving the progress bar as a part of a larger set of other progress bars
     * 
     * @param   index   Index of the larger progress bar chain
     */
    public void setIndex(int index) {
        myIndex = index;
    }
    
    /**
     * Set the list of progress bars that calculations involve
     * 
     * @param   progressBarList     List of progress bars
     */
    public void setProgressBarList(List<ProgressBar> progressBarList) {
        progressBars = progressBarList;
    }
    
    /**
     * Set the last update time 
     * 
     * @param   time   Time stamp that should be used for last update (in nanoseconds)
     */
    private void setLastUpdate(long time) {
        lastUpdate = time;
    }
    
    /**
     * Set the total
     * 
     * @param   total   Total records that should represent 100%
     * @throws  NumberFormatException   If the value is not able to be parse into a number
     */
    public void setTotal(String total) throws NumberFormatException {
        String temp = total.trim();
        // Keeps only digits, commas and periods. If anything was removed, the input was not purely
        // numeric: "1,250" passes, "12 items" throws. Surrounding spaces are trimmed first, so
        // they are accepted.
        String numValue = temp.replaceAll("[^\\d,.]", "");
        if (temp.equals(numValue)) {
            numValue = util.formatNumber(numValue);
            setTotal(Double.parseDouble(numValue));
        } else {
            throw new NumberFormatException("Cannot set progress total to: " + total + ".  Value wasn't a number");
        }
    }
    
    /**
     * Set the total count of records
     * 
     * @param   total   Total count of records 
     */
    public void setTotal(double total) {
        // Keeps the current count and only replaces the total.
        setProgress(currentRecord, total);
    }
    
    /**
     * Set the progress percentage
     * 
     * @param   percent        Decimal representing percent (100% = 100)
     */
    public void setPercent(double percent) {
        // Negative or near-zero values become 0. getRemainingTime returns 0 for such a percent
        // instead of dividing by it.
        if (percent < 0.00001) {
            percent = 0;
        }
        progress = percent;
        updateProgress();
    }
    
    /**
     * Set the current count
     * <p>
     * Parse errors are logged rather than thrown
     * 
     * @param   current    Current count of records    
     * @throws  NumberFormatException   Declared, but parse errors are caught and logged     
     */
    public void setCurrent(String current) throws NumberFormatException {
        try {
            String temp = current.trim();
            // Unlike setTotal, periods are removed here, so "2.5" is rejected. Any failure,
            // including an int overflow in parseInt, is logged and not thrown.
            String numValue = temp.replaceAll("[^\\d,]", "");
            if (temp.equals(numValue)) {
                numValue = util.formatNumber(numValue);
                setCurrent(Integer.parseInt(numValue));
            } else {
                throw new NumberFormatException("Value wasn't an integer");
            }
        } catch (Exception e) {
            util.logError("Cannot set progress current count to: " + current);
            util.logError("Error was: " + e.getMessage());
        }
    }
    
    /**
     * Set the current count
     * <p>
     * The total count of records must be set for current count to be set
     * <p>
     * Current count may not be larger than the total count
     * 
     * @param   current    Current count of records
     */
    public void setCurrent(double current) {
        setProgress(current);
    }
    
    /**
     * Set the progress level
     * <p>
     * The total count of records must be set for current count to be set
     * 
     * @param   current    Current count of records
     */
    public void setProgress(double current) {
        // Only a negative total is refused. The initial total of 0 passes through to setProgress.
        if (totalRecords < 0) {
            util.logWarn("Attempted to update the progress without setting a total value for records");
        } else {
            setProgress(current, totalRecords);
        }
    }
    
    /**
     * Set both the current count of records and the total count of records
     * <p>
     * Current count may not be larger than the total count
     * 
     * @param   current     Current count of records
     * @param   total       Total count of records
     */
    public void setProgress(double current, double total) {
        if (myIndex < 0) {
            // indexOf matches by equals, so an AutoProgressBar finds the first bar with the same
            // session key.
            myIndex = progressBars.indexOf(this);
        }
        
        // The 0.1 tolerance keeps float rounding on equal counts from warning.
        if (total < current && Math.abs(total - current) > .1) {
            //-- Only warn, the values are still used as given
            util.logWarn("Total records is less than the current record count...");
        }
        
        currentRecord = current;
        totalRecords = total;
        
        // A zero or negative total is replaced by Integer.MAX_VALUE, which gives about 0% instead
        // of an infinite or NaN value. For example, 3 of 10 gives 30.
        double progressPercent = util.linear(current, 0, total <= 0 ? Integer.MAX_VALUE : total, 0, 100);

        if (myIndex < progressBars.size() - 1) {
            // The child bar fills the slice of one record, which is 100 / total percent. With 3 of
            // 10 and the child at 50%, this adds 5, for 35.
            double subAddition = util.linear(progressBars.get(myIndex + 1).getPercent(), 0, 100, 0, total <= 0 ? 0 : 100.0 / total);
            progressPercent += subAddition;
        }
        
        // setPercent goes on to updateProgress, which recomputes the parent bars.
        setPercent(progressPercent);
    }
    
    /**
     * Add to the current count of records
     * 
     * The total count of records must be set for current count to be set
     * 
     * @param   amount     Amount to add to the current count of records
     */
    public void add(double amount) {
        if (currentRecord < 0) {
            util.logWarn("Adding to a progress count that hasn't been set yet");
        }
        currentRecord += amount;
        setProgress(currentRecord, totalRecords);
    }
    
    /**
     * Get the percentage of progress
     * 
     * @return  Percentage of progress (100% = 100)
     */
    public double getPercent() {
        return progress;
    }
    
    /**
     * Set the title of the progress bar
     * 
     * @param   titleString     String to show as the title
     */
    public void setTitle(String titleString) {
        if (titleString == null) {
            titleString = "";
        }
        title = titleString;
    }
    
    /**
     * Get the title of the progress bar
     * 
     * @return  Title of the progress bar
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * Get the current number of records processed
     * 
     * @return  Current number of records processed
     */
    public double getCurrent() {
        return currentRecord;
    }
    
    /**
     * Get the total number of records for this progress bar
     * 
     * @return  Total number of records for this progress bar
     */
    public double getTotal() {
        return totalRecords;
    }
    
    /**
     * Update and recalculate the progress bar and the progress bars that came before
     */
    public void updateProgress() {
        // Each parent recomputes from its own counts, and that recomputation recurses upward the
        // same way. A parent with no total is skipped over. Only the top bar, or a bar with no
        // index, stamps lastUpdate on every bar.
        if (myIndex > 0) {
            ProgressBar parent = progressBars.get(myIndex - 1);
            if (parent.getTotal() > 0) {
                parent.setProgress(parent.getCurrent(), parent.getTotal());
            } else {
                parent.updateProgress();
            }
        } else {
            //-- Update the Time for the time remaining calculations
            long update = System.nanoTime();
            for (ProgressBar progressBar : progressBars) {
                progressBar.setLastUpdate(update);
            }
        }
    }
    
    /**
     * Get my index in the progress bar chain
     * 
     * @return  My index on the progress bar chain
     */
    public int getIndex() {
        return myIndex;
    }

    /**
     * Get the time remaining in nanoseconds
     * 
     * @return  Time remaining in nanoseconds
     */
    public long getRemainingTime() {
        long time = System.nanoTime();

        //-- Get the nanoseconds spent on the main level
        long elapsedTime = (lastUpdate - creationTime);

        //-- Calculate the time remaining for the main level bar
        double percent = getPercent();
        if (percent < 0.00001) {
            return 0;
        }
        // The estimate scales elapsed time by the share left: 20 s elapsed at 25% gives 80 s in
        // all, so 60 s remain. It is then reduced by the time since the last update, and the
        // result is floored at 0.
        long remainingTime = (long) ((elapsedTime / percent * 100)) - elapsedTime;
        
        //-- Subtract the time since the last update because time remaining should be based on the current time 
        remainingTime -= time - lastUpdate;
        
        // If the child bar expects to take longer, its estimate is used, plus the average time per
        // record for the records after the current one. For example, 30 s over 3 records of 10
        // gives the child's time plus 6 × 10 s. This recurses down the chain.
        if (progressBars.size() - 1 > myIndex) {
        	long lowerRemainingTime = progressBars.get(myIndex + 1).getRemainingTime();
        	if (lowerRemainingTime > remainingTime) {
        		if (currentRecord > .01) {
        			long averageTimePerItem = (long) (elapsedTime / currentRecord);
        			remainingTime = lowerRemainingTime + averageTimePerItem * (long) (totalRecords - currentRecord - 1);
        		} else {
        			remainingTime = lowerRemainingTime;
        		}
        	}
        }

        if (remainingTime < 0) {
            remainingTime = 0;
        }

        return remainingTime;
    }
    
    /**
     * Get the progress bar in string format
     * 
     * @return  Progress bar in string format
     */
    public String getWebDisplay() {
        String message = "";
        
        double percent = getPercent();
        DecimalFormat fmt = new DecimalFormat("####0.0###");
        DecimalFormat cssFmt = new DecimalFormat("####0");
        DecimalFormat countFmt = new DecimalFormat("#############0.####");
        countFmt.setDecimalSeparatorAlwaysShown(false);
        
        // 0-100% maps to colour indices 0-4 and truncates. For example, 60% gives 2.4, so index 2.
        // The fill colour then blends colours 2 and 3 over the range 50%-75%, with measure 25.
        // Above 100% the colour stays the last one.
        double colorPercent = Math.min(percent, 100);
        int leftColorIndex = (int) util.linear(colorPercent, 0, 100, 0, BAR_COLORS.length - 1);
        if (leftColorIndex < 0) {
            leftColorIndex = 0;
        }
        if (leftColorIndex >= BAR_COLORS.length - 1) {
            // At 100% the index reaches the last colour, so the last pair of colours is used.
            leftColorIndex = BAR_COLORS.length > 1 ? BAR_COLORS.length - 2 : BAR_COLORS.length - 1;
        }
        int rightColorIndex = leftColorIndex + 1;
        if (rightColorIndex >= BAR_COLORS.length) {
            rightColorIndex = BAR_COLORS.length - 1;
        }
        
        double measure = 100;
        if (BAR_COLORS.length > 1) {
        	measure = 100.0 / (BAR_COLORS.length - 1);
        }

        double leftBound = measure * leftColorIndex;
        double rightBound = measure * rightColorIndex;
        // Only true with a single colour, where right is clamped back to 0. The blend range then
        // becomes 0-100.
        if (rightColorIndex == 0) {
        	rightBound = 100;
        }

        Color left = BAR_COLORS[leftColorIndex];
        Color right = BAR_COLORS[rightColorIndex];
        
        int r = (int) util.linear(colorPercent, leftBound, rightBound, left.getRed(), right.getRed());
        int g = (int) util.linear(colorPercent, leftBound, rightBound, left.getGreen(), right.getGreen());
        int b = (int) util.linear(colorPercent, leftBound, rightBound, left.getBlue(), right.getBlue());
        
        String backgroundStyle = "background-color: rgb(100, 100, 100); width: 100%;";
        // The width uses a whole-number percent, while the header below shows up to four decimals.
        String filledStyle = "background-color: rgb(" + r + ", " + g + ", " + b + "); width: " + cssFmt.format(percent) + "%; overflow: hidden;";
        
        //-- Show the title and percentage of progress
        if (!getTitle().equals("")) {
            message += "<div style=\"" + util.getVisualFormatter().getCSSStyle("progressheader") + "\">" + getTitle() + ": " + fmt.format(percent) + "%";
            // The "x of y" count is shown only once a positive total is set.
            if (currentRecord >= 0 && totalRecords > 0) {
                message += " (" + countFmt.format(currentRecord) + " of " + countFmt.format(totalRecords) + ")";
            }
            message += "</div>";
        }
        
        //-- Show the progress bar level
        message += "<div style=\"" + util.getVisualFormatter().getCSSStyle("progressborder") + "\">";
        message += "<div style=\"" + backgroundStyle + "\">";
        message += "<div style=\"" + filledStyle + "\">&nbsp;</div>";
        message += "</div>";
        message += "</div>";

        //-- Show the time remaining string
        String remainingTime = util.calculateTimeFromNanoSeconds(getRemainingTime(), false);
        // An empty time string leaves out the line entirely.
        if (remainingTime.length() > 0) {
            message += "<div style=\"" + util.getVisualFormatter().getCSSStyle("remainingtime") + "\">Time Remaining:" + remainingTime + "</div>";
        }
        
        return message;
    }
    
    /**
     * Get the progress bars string for the log output
     * 
     * @return  Progress bars string for the log output
     */
    public String[] getLogDisplay() {
        String[] lines = new String[2];

        // Uses plain double formatting, so the text reads like "30.0%" and "(3.0 of 10.0)".
        String progressText = "=== " + getTitle() + ": " + getPercent() + "%";
        if (currentRecord >= 0 && totalRecords > 0) {
            progressText +=  " (" + currentRecord + " of " + totalRecords + ")";
        }
        progressText += " ===";
        lines[0] = progressText;
        
        String remaining = util.calculateTimeFromNanoSeconds(getRemainingTime(), true);
        if (remaining.length() == 0) {
        	// The array always has two entries, but the second is null when there is no time to
        	// show, so callers must check it.
        	remaining = null;
        }
        lines[1] = remaining;

        return lines;
    }
}
