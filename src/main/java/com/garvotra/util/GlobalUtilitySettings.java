package com.garvotra.util;

/**
 * Set of constants that are used globally in the GarvoTraJ application
 *
 *
 */
public class GlobalUtilitySettings {
    /** Version to be stamped in all of the output (title), update after each published build. */
    public static final int MAJOR_VERSION = 4;
    
    /** Version to be stamped in all of the output (title), update after each published build. */
    public static final int MINOR_VERSION = 0;
    
    /** Version to be stamped in all of the output (title), update after each published build. */
    public static final int REVISION = 0;
    

    /**
     * Private Class constructor to make sure that the class wont be instanciated
     */
    private GlobalUtilitySettings() {}
    
    
    /**
     * Get the version string for the utility
     * 
     * @return  Version string for the utility
     */
    public static String getVersionString() {
        // The "." literal makes this string concatenation, not addition, so versions 4, 0 and 0
        // give "4.0.0". The same format is printed by main.
        return MAJOR_VERSION + "." + MINOR_VERSION + "." + REVISION;
    }
    
    
    /**
     * Main function, used if a command line function requires the version 
     * 
     * @param   args    Command line args, none currently used
     */
    public static void main(String args[]) {
        System.out.println("Version: " + getVersionString());
    }
}
