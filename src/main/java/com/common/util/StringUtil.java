/*
 * Tests whether a string is null or has no characters.
 */
package com.common.util;

public class StringUtil {
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
