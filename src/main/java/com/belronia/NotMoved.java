package com.belronia;

import java.lang.annotation.Documented;

/**
 * Annotation tag for specifying if a method, class, enum, or variable has not moved in a newer release
 * <p>
 * This is useful when you have a modified source file from an older release, and want to know why it was not migrated into the newer release
 * <p>
 * NOTE: This Class is only used to support the java and jar refactoring and migration process
 * 
 *
 */
@Documented
public @interface NotMoved {
	/**
	 * Reason why the target does not exist in the new jar, must have a value
	 * 
	 * @return  Reason why the target does not exist in the new jar
	 */
	String value() default "No Reason Given";
	
	/**
	 * Any details or specifics around the target not being moved into the new version of the jar
	 * 
	 * @return  Additional details about the target not being moved into the new version of the jar
	 */
	String note() default "";
}
