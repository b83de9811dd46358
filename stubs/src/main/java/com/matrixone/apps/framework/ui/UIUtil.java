// Stand-in for the PLM host's UI string helper.
package com.matrixone.apps.framework.ui;

public class UIUtil {

	public static boolean isNotNullAndNotEmpty(String value) {
		return value != null && !value.isEmpty();
	}
}
