package com.lanvebex.derivedoutput.derivedoutputrules.utils;

import com.matrixone.apps.domain.util.FrameworkUtil;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Reads the DO rules from their pages.
 */
public class ENOGetDORules {

	private static final String TITLE_RULES_PAGE = "DerivedOutputTitleRules";

	/**
	 * The title rule of a type, from its "Type|attr,attr|sep" line of the DerivedOutputTitleRules page
	 * @throws MatrixException when the page, or a line for the type, is missing
	 */
	public DerivedOutputNamingRule getderivedformatTitleRules(Context context, String type) throws MatrixException {
		String content = MQLCommand.exec(context, "print page $1 select content dump;", TITLE_RULES_PAGE);
		for (String line : FrameworkUtil.split(content, "\n")) {
			StringList fields = FrameworkUtil.split(line, "|");
			if (fields.size() > 2 && fields.get(0).trim().equals(type)) {
				return new DerivedOutputNamingRule(FrameworkUtil.split(fields.get(1), ","), fields.get(2));
			}
		}
		throw new MatrixException("No title rule for type " + type);
	}
}
