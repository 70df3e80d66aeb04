package com.belronia;

import java.lang.annotation.Documented;

/**
 * Annotation tag for specifying if a method, class, enum, or variable has moved in a newer release.
 * <p>
 * This is useful when you have a modified source file from an older release, and want to know where the file moved to in the newer release
 * <p>
 * NOTE: This Class is only used to support the java and jar refactoring and migration process
 * 
 *
 */
@Documented
public @interface Moved {
	/**
	 * New location for target's class
	 * 
	 * @return  New location for target's class
	 */
	Class<?> value();     
    
	/**
	 * New name for target
	 * 
	 * @return  New name for target
	 */
    String name() default "unchanged";               
    
    /**
     * Any parameter that is no longer being used after the move (either outright removed or moved to variable access)
     * 
     * @return  Parameters no longer used
     */
    String[] removedParameters() default {};
    
    /**
     * Note field to add more specific information about the move
     * 
     * @return  Note about the move
     */
    String note() default ""; 
}
