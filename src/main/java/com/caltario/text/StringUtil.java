package com.caltario.text;

public class StringUtil {

	/**
	 * True for null, "" and text made only of blanks.
	 */
	public static boolean isEmptyOrNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
