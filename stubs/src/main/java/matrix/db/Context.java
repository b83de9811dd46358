// Stand-in for the PLM host's session context: a plain, data-driven replacement, not the host itself.
// Its data comes from a JSON host-data file: tenant, schemaProperties, pages, parentTypes,
// fileServerUrl and objects (physicalid -> selectable -> value or list of values).
package matrix.db;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

public class Context {

	private final JsonObject hostData;

	public Context(Path hostDataFile) throws IOException {
		try (Reader in = Files.newBufferedReader(hostDataFile); JsonReader reader = Json.createReader(in)) {
			hostData = reader.readObject();
		}
	}

	public String getTenant() {
		return hostData.getString("tenant", null);
	}

	/**
	 * One section of the host data (e.g. "objects", "pages"), an empty object when absent.
	 */
	public JsonObject hostSection(String name) {
		JsonObject section = hostData.getJsonObject(name);
		return (section == null) ? JsonObject.EMPTY_JSON_OBJECT : section;
	}

	public String getFileServerUrl() {
		return hostData.getString("fileServerUrl", "");
	}
}
