// Stand-in for the PLM host's type hierarchy, read from the host data's "parentTypes".
package com.lanvebex.enovia.e6wv3.foundation.db;

import com.lanvebex.enovia.e6wv3.foundation.FoundationException;

import jakarta.json.JsonArray;

import matrix.db.Context;
import matrix.util.StringList;

public class ObjectUtil {

	/**
	 * The parent types of a type, nearest first; an unknown type throws.
	 */
	public static StringList getParentTypes(Context context, String type) throws FoundationException {
		JsonArray parents = context.hostSection("parentTypes").getJsonArray(type);
		if (parents == null) {
			throw new FoundationException("Unknown type " + type);
		}
		StringList result = new StringList(parents.size());
		for (int i = 0; i < parents.size(); i++) {
			result.add(parents.getString(i));
		}
		return result;
	}
}
