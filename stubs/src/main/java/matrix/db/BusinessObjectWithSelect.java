// Stand-in for the PLM host's selected data of one object, read from the host-data file.
package matrix.db;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import matrix.util.StringList;

public class BusinessObjectWithSelect {

	private final String physicalId;
	private final JsonObject object;

	BusinessObjectWithSelect(String physicalId, JsonObject object) {
		this.physicalId = physicalId;
		this.object = object;
	}

	/**
	 * The value of a selectable (the first one of a list), or null.
	 */
	public String getSelectData(String select) {
		StringList values = getSelectDataList(select);
		return (values == null || values.isEmpty()) ? null : values.get(0);
	}

	/**
	 * All values of a selectable, or null. "physicalid" defaults to the object's id.
	 */
	public StringList getSelectDataList(String select) {
		JsonValue value = object.get(select);
		StringList values = new StringList();
		if (value == null) {
			if (!"physicalid".equals(select)) {
				return null;
			}
			values.add(physicalId);
		} else if (value instanceof JsonArray) {
			for (JsonValue item : (JsonArray) value) {
				values.add(text(item));
			}
		} else {
			values.add(text(value));
		}
		return values;
	}

	private static String text(JsonValue value) {
		return (value instanceof JsonString) ? ((JsonString) value).getString() : value.toString();
	}
}
