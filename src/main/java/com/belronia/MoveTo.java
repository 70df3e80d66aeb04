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
public @interface MoveTo {
    /**
     * Class that the target has moved to
     * 
     * @return  Class that the target has moved to
     */
    Class<?> value();     

	/**
	 * New name for target
	 * 
	 * @return  New name for target
	 */
	String name() default "unchanged";               

	/**
	 * New required methods for the target
	 * 
	 * @return  New required methods for the target
	 */
	String[] requiredMethods() default {};
	
	/**
	 * New required variables for the target to have access to
	 * 
	 * @return  New required variables for the target to have access to
	 */
	String[] requiredVariables() default {};
	
	/**
	 * Files which are now required in the implmentation directory 
	 * 
	 * @return  Files which are now required in the implmentation directories
	 */
	String[] requiredFiles() default {};
	
	/**
	 * Note field to add more specific information about the move
	 * 
	 * @return  Note about the move
	 */
	String note() default "";
}
