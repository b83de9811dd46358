// Stand-in for the PLM host's framework string helper.
package com.matrixone.apps.domain.util;

import java.util.Arrays;
import java.util.regex.Pattern;

import matrix.util.StringList;

public class FrameworkUtil {

	/**
	 * Splits on a literal delimiter, keeping empty pieces between delimiters.
	 */
	public static StringList split(String text, String delimiter) {
		return new StringList(Arrays.asList(text.split(Pattern.quote(delimiter), -1)));
	}
}
