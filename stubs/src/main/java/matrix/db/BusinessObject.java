// Stand-in for the PLM host's business object access: answers selectables from the host-data file.
package matrix.db;

import jakarta.json.JsonObject;

import matrix.util.StringList;

public class BusinessObject {

	/**
	 * One BusinessObjectWithSelect per id the host holds, in input order; unknown ids are left out.
	 */
	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, StringList ids,
			StringList selects, boolean flag) {
		JsonObject objects = context.hostSection("objects");
		BusinessObjectWithSelectList result = new BusinessObjectWithSelectList();
		for (String id : ids) {
			JsonObject object = objects.getJsonObject(id);
			if (object != null) {
				result.add(new BusinessObjectWithSelect(id, object));
			}
		}
		return result;
	}
}
