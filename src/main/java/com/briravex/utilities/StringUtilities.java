package com.briravex.utilities;

public class StringUtilities {
	/**
	 * Returns the text cut to at most max characters, the last of them an ellipsis when it was cut.
	 */
	public static String reduce(String text, int max) {
		return ((text == null) || (text.length() <= max)) ? text : text.substring(0, max - 1) + "\u2026";
	}
}
