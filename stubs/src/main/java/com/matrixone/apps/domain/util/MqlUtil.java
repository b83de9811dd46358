// Stand-in for the PLM host's command helper: hands on to the MQLCommand stand-in.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class MqlUtil {

	public static String mqlCommand(Context context, String command, String... args) throws MatrixException {
		return MQLCommand.exec(context, command, args);
	}
}
