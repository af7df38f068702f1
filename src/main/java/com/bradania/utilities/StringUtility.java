package com.bradania.utilities;

import java.util.StringTokenizer;

/**
 * Turns feed ids into display titles, e.g. "top_stories" into "Top Stories".
 */
public class StringUtility {

	public static String replaceUnderscoresWithChar(String text, char c) {
		return text.replace('_', c);
	}

	/**
	 * Runs of spaces collapse to one and leading or trailing spaces drop. After
	 * replaceUnderscoresWithChar(id, ' '), "top_stories" becomes "Top Stories".
	 */
	public static String capitalizeFirstLettersTokenizer(String text) {
		StringBuilder result = new StringBuilder();
		StringTokenizer tokenizer = new StringTokenizer(text, " ");
		while (tokenizer.hasMoreTokens()) {
			String word = tokenizer.nextToken();
			// StringTokenizer never yields an empty token, so charAt(0) always exists.
			result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			if (tokenizer.hasMoreTokens())
				result.append(' ');
		}
		return result.toString();
	}
}
