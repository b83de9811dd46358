// Stand-in for the PLM host's schema properties, read from the host data's "schemaProperties".
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil {

	public static String getSchemaProperty(Context context, String symbolicName) {
		return context.hostSection("schemaProperties").getString(symbolicName, "");
	}
}
