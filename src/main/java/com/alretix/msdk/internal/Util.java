package com.alretix.msdk.internal;

/**
 * A set of static helper methods that are useful for other classes.
 */
public final class Util {
	
	/**
	 * Returns true if str is null or empty.
	 */
	public static boolean isNullOrEmpty(String str) {
		// A string of only whitespace counts as non-empty.
		return str == null || str.isEmpty();
	}
}
