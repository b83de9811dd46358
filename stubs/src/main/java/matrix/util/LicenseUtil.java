// Stand-in for the PLM host's licence server. It always refuses: no licence is ever granted.
package matrix.util;

import matrix.db.Context;

public class LicenseUtil {

	public static String[] getLicenses(Context context, String tenant, boolean flag) {
		return new String[0];
	}
}
