package com.garvotra.util.generalutility;

import com.belronia.Moved;
import com.garvotra.util.GeneralUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Progress bar that automatically increases it's percent value based on values from a list
 */
@Moved(value = com.garvotra.util.AutoProgressBar.class)
public class AutoProgressBar extends ProgressBar {
    /**
     * The order of this list defines the steps: a session value's position in it is the current
     * record, and its size is the total.
     */
    private List<String> values;
    private String sessionKey;
    private String lastValue;
    
    /**
     * Constructor that sets the values to watch
     * 
     * @param utility    Utility reference 
     * @param sessionKey Key to watch in the session
     * @param values     Values that the progress represents
     */
    public AutoProgressBar(GeneralUtility utility, String sessionKey, String ... values) {
        super(utility);
        // Must run before the loops below, because it creates the values list they add to. It
        // relies on util, which the super constructor has already set.
        initialize(sessionKey);
        for (String value : values) {
            this.values.add(value);
        }
    }
    
    /**
     * Constructor that sets the values to watch
     * 
     * @param utility    Utility reference 
     * @param sessionKey Key to watch in the session
     * @param values     Values that the progress represents
     */
    public AutoProgressBar(GeneralUtility utility, String sessionKey, Collection<String> values) {
        super(utility);
        initialize(sessionKey);
        for (String value : values) {
            this.values.add(value);
        }
    }
    
    /**
     * Initialize the list of values
     * 
     * @param sessionKey  The key that the progress bar will watch
     */
    private void initialize(String sessionKey) {
        lastValue = null;
        this.sessionKey = sessionKey;
        setTitle(util.convertFromUpperCase(sessionKey));
        values = new ArrayList<String>();
    }
    
    /**
     * Get the html string representation of the progress bar
     * <p>
     * If the value in the sesions isn't set, then return a blank string
     * 
     * @return  html string representing the progress bar
     */
    @Override
    public String getWebDisplay() {
        String result = "";
        if (autoUpdateProgressLevel()) {
            result = super.getWebDisplay();
        }
        return result;
    }
    
    /**
     * Get the representation for putting in the log
     * <p>
     * If the value in the session isn't set, then return an empty array
     * 
     * @return  The logstring representation of the progress bar
     */
    @Override
    public String[] getLogDisplay() {
    	String[] result = new String[0];
        if (autoUpdateProgressLevel()) {
        	result = super.getLogDisplay();
        }
        return result;
    }

    /**
     * Method to handle updating the progress level based on the session value
     * 
     * @return  True if the progress can be updated based on the value in the session
     */
    public boolean autoUpdateProgressLevel() {
        boolean result = true;
        // With no session value nothing is displayed, and the bar stays in the shared list.
        boolean hasValue = util.getSession().getVariable(sessionKey) != null;
        if (!hasValue) {
            result = false;
        } else {
            // valueHasChanged also stores the new value in lastValue, so it must run before
            // setProgress reads lastValue below.
            if (valueHasChanged()) {
                // A new value here means the bars below are starting over, so the later auto bars
                // go back to zero and get a fresh start time.
                for (int i = getIndex() + 1; i < progressBars.size(); i++) {
                    if (progressBars.get(i) instanceof AutoProgressBar) {
                        ((AutoProgressBar) progressBars.get(i)).reset();
                    }
                }
            }
            // With values A, B, C and session value "B", this is setProgress(1, 3), about 33%. A
            // value not in the list gives -1, which setPercent clamps to 0.
            setProgress(values.indexOf(lastValue), values.size());
        }
        return result;
    }
    
    /**
     * Check to see if the value the progress bar represents has changed 
     * 
     * @return  True if the value has changed
     */
    private boolean valueHasChanged() {
        boolean result = false;
        // Not null here, because autoUpdateProgressLevel only calls this after checking the
        // session value.
        String current = util.getSession().getVariable(sessionKey).toString();
        // lastValue starts as null, so the first call always reports a change.
        result = !current.equals(lastValue);
        lastValue = current;
        return result;
    }
    
    /**
     * Reset the progress bar
     */
    public void reset() {
        // lastUpdate and lastValue are left as they are.
        creationTime = System.nanoTime();
        progress = 0;
        currentRecord = 0;
        totalRecords = 0;
    }
    
    /**
     * Get the key that this progress bar is watching
     * 
     * @return  Key that this progress bar is watching
     */
    public String getSessionKey() {
        return sessionKey;
    }
    
    /**
     * Function to compare two AutoProgressBars and see if the session keys are the same
     * 
     * @return  True if the obj's session key matches this progress bars key 
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof AutoProgressBar) {
            // Bars are equal when they watch the same key. This is what the indexOf(this) lookup
            // in setProgress matches on.
            result = sessionKey.equals(((AutoProgressBar) o).getSessionKey());
        }
        return result;
    }
}
