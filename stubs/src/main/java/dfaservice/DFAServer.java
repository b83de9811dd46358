// Stand-in for the DFA (derived format access) REST service, which can't be had here: a small
// in-memory HTTP server on 127.0.0.1 serving the paths that the library's ENODODFAAccess builds
// (check-in ticket, commit, locate, bulk download ticket, file download ticket, file delete).
// Every answer is JSON whose "status" equals the HTTP status. Run: main(port); tests: start(0).
package dfaservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ticket URLs handed out for check-in, bulk download and file download all point at
 * /fcs/checkin or /fcs/checkout on this same server. No /fcs path is routed, so any request to
 * them gets a 404 JSON error and no file is ever moved. In the real service, a ticket leads to a
 * file server that takes the upload or serves the download.
 */
public class DFAServer {

	private static final String DO_PATH = "/api/v2/modeler/dsdo/DerivedOutputs";
	private static final Pattern FILE_PATH = Pattern.compile(DO_PATH + "/[^/]+/DerivedOutputFiles/([^/]+)(/DownloadTicket)?");

	/** A derived output: the converted files of one referenced object, one per specification (join_id). */
	private static class DerivedOutput {
		final int id;
		final JsonObject referencedObject;
		final Map<String, DOFile> files = new LinkedHashMap<>();

		DerivedOutput(int id, JsonObject referencedObject) {
			this.id = id;
			this.referencedObject = referencedObject;
		}
	}

	private static class DOFile {
		final int id;
		final String joinId;
		final DerivedOutput owner;
		String filename;
		String checksum;
		String sourceCEStamp;
		String watermark;

		DOFile(int id, String joinId, DerivedOutput owner) {
			this.id = id;
			this.joinId = joinId;
			this.owner = owner;
		}
	}

	private final HttpServer server;
	private final String url;
	private final Map<String, DerivedOutput> outputs = new LinkedHashMap<>();
	private final Map<String, DOFile> files = new HashMap<>();
	private final Map<String, JsonObject> specifications = new HashMap<>();
	private final Map<String, String> newestStamp = new HashMap<>();
	private int nextId = 1;

	private DFAServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static DFAServer start(int port) throws IOException {
		DFAServer dfa = new DFAServer(port);
		dfa.server.start();
		return dfa;
	}

	public static void main(String[] args) throws IOException {
		DFAServer dfa = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		System.out.println("DFA service stand-in listening on " + dfa.getUrl());
	}

	public String getUrl() {
		return url;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject answer;
		try {
			answer = route(exchange.getRequestMethod(), exchange.getRequestURI(), exchange.getRequestBody());
		} catch (RuntimeException e) {
			answer = error(400, "Bad request: " + e);
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer.getInt("status"), body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized JsonObject route(String method, URI uri, InputStream body) {
		String path = uri.getPath();
		if ("POST".equals(method)) {
			JsonObject request = Json.createReader(body).readObject();
			switch (path) {
			case DO_PATH + "/checkinticket":
				return checkinTicket(request.getInt("fileCount"));
			case DO_PATH + "/commit":
				return commit(request);
			case DO_PATH + "/locate":
				return locate(request, String.valueOf(uri.getQuery()).contains("withSyncStatus=yes"));
			case "/api/v2/modeler/downloadTicket":
				return downloadTickets(request);
			default:
				break;
			}
		}
		Matcher matcher = FILE_PATH.matcher(path);
		if (matcher.matches() && (matcher.group(2) != null ? "GET" : "DELETE").equals(method)) {
			DOFile file = files.get(matcher.group(1));
			if (file == null) {
				return error(404, "No derived output file " + matcher.group(1));
			}
			return "GET".equals(method) ? downloadTicket(file) : delete(file);
		}
		return error(404, "No service at " + method + " " + path);
	}

	private JsonObject checkinTicket(int fileCount) {
		if (fileCount < 1) {
			return error(400, "fileCount must be at least 1");
		}
		JsonObjectBuilder elements = Json.createObjectBuilder().add("ticket", UUID.randomUUID().toString())
				.add("ticketURL", url + "/fcs/checkin");
		return ok().add("data", Json.createArrayBuilder()
				.add(Json.createObjectBuilder().add("dataelements", elements).add("updateaction", "CREATE"))).build();
	}

	private JsonObject commit(JsonObject request) {
		JsonObject spec = request.getJsonObject("conversionSpecification");
		String csId = spec.getString("cs_id");
		specifications.put(csId, Json.createObjectBuilder(spec).add("join_id", csId).build());
		JsonArrayBuilder created = Json.createArrayBuilder();
		JsonArrayBuilder updated = Json.createArrayBuilder();
		for (JsonObject target : request.getJsonArray("derivedoutputfiles").getValuesAs(JsonObject.class)) {
			JsonObject ref = target.getJsonObject("referencedObject");
			String refId = ref.getString("id");
			DerivedOutput output = outputs.computeIfAbsent(refId, id -> new DerivedOutput(nextId++, ref));
			DOFile file = output.files.get(csId);
			boolean isNew = (file == null);
			if (isNew) {
				file = new DOFile(nextId++, csId, output);
				output.files.put(csId, file);
				files.put(String.valueOf(file.id), file);
			}
			file.filename = target.getJsonObject("doFile").getString("filename");
			file.checksum = "{MD5}" + target.getJsonObject("doFile").getString("md5checksum");
			file.watermark = "{MD5}" + target.getJsonObject("reportFile").getString("md5checksum");
			file.sourceCEStamp = target.getJsonObject("sourceVersion").getString("sourceCEStamp", "");
			newestStamp.put(refId, file.sourceCEStamp);
			(isNew ? created : updated).add(Json.createObjectBuilder().add("referencedObject", ref)
					.add("dof_id", file.id).add("filename", file.filename));
		}
		return ok().add("created", created).add("updated", updated).add("notupdated", Json.createArrayBuilder()).build();
	}

	private JsonObject locate(JsonObject request, boolean withSyncStatus) {
		JsonArray filters = request.getJsonArray("specificationFilter");
		Map<String, JsonObject> usedSpecs = new LinkedHashMap<>();
		JsonArrayBuilder derivedOutputs = Json.createArrayBuilder();
		for (JsonObject ref : request.getJsonArray("referencedObject").getValuesAs(JsonObject.class)) {
			DerivedOutput output = outputs.get(ref.getString("id"));
			if (output == null) {
				continue;
			}
			JsonArrayBuilder formats = Json.createArrayBuilder();
			for (DOFile file : output.files.values()) {
				JsonObject spec = specifications.get(file.joinId);
				if (filters != null && filters.getValuesAs(JsonObject.class).stream().noneMatch(f -> matches(f, spec))) {
					continue;
				}
				usedSpecs.put(file.joinId, spec);
				JsonObjectBuilder result = Json.createObjectBuilder()
						.add("derivedOutputFile", Json.createObjectBuilder().add("filename", file.filename).add("checksum", file.checksum))
						.add("sourceCEStamp", file.sourceCEStamp).add("sourceFileWatermarkStamp", file.watermark);
				if (withSyncStatus) {
					result.add("isSync", file.sourceCEStamp.equals(newestStamp.get(ref.getString("id"))));
				}
				formats.add(Json.createObjectBuilder().add("id", file.id).add("join_id", file.joinId).add("lastOKConversionResult", result));
			}
			derivedOutputs.add(Json.createObjectBuilder().add("id", output.id).add("referencedObject", output.referencedObject)
					.add("derivedOutputFormats", formats));
		}
		return ok().add("derivedOutputs", derivedOutputs)
				.add("conversionSpecifications", Json.createArrayBuilder(new ArrayList<>(usedSpecs.values()))).build();
	}

	/** A filter matches a specification of its format holding each of its key/value parameters. */
	private static boolean matches(JsonObject filter, JsonObject spec) {
		JsonArray params = filter.getJsonArray("filterConversionParams");
		return filter.getString("format").equalsIgnoreCase(spec.getString("format")) && (params == null
				|| params.getValuesAs(JsonObject.class).stream().allMatch(p -> hasParam(spec, p.getString("key"), p.getString("value"))));
	}

	private static boolean hasParam(JsonObject spec, String key, String value) {
		JsonArray params = spec.getJsonArray("conversionParams");
		return params != null && params.getValuesAs(JsonObject.class).stream()
				.anyMatch(p -> key.equals(p.getString("key", null)) && value.equals(p.getString("value", null)));
	}

	private JsonObject downloadTickets(JsonObject request) {
		List<String> streamIds = request.getJsonArray("streamId").getValuesAs(JsonString::getString);
		List<String> physicalIds = request.getJsonArray("physicalids").getValuesAs(JsonString::getString);
		JsonArrayBuilder tickets = Json.createArrayBuilder();
		JsonArrayBuilder results = Json.createArrayBuilder();
		for (String physicalId : new LinkedHashSet<>(physicalIds)) {
			DerivedOutput output = outputs.get(physicalId);
			List<JsonObject> streamInfo = new ArrayList<>();
			for (DOFile file : (output == null) ? List.<DOFile>of() : output.files.values()) {
				JsonObject spec = specifications.get(file.joinId);
				if (streamIds.stream().anyMatch(s -> hasParam(spec, "streamId", s))) {
					streamInfo.add(Json.createObjectBuilder().add("identifier", String.valueOf(file.id))
							.add("attributes", Json.createArrayBuilder()
									.add(Json.createObjectBuilder().add("key", "filename").add("value", file.filename))
									.add(Json.createObjectBuilder().add("key", "doId").add("value", output.id))).build());
				}
			}
			if (!streamInfo.isEmpty()) {
				tickets.add(Json.createObjectBuilder().add("doid", output.id).add("ticket", UUID.randomUUID().toString())
						.add("ticketUrl", url + "/fcs/checkout"));
				results.add(Json.createObjectBuilder().add("responsecode", 200).add("streaminfo", Json.createArrayBuilder(streamInfo)));
			}
		}
		return ok().add("tickets", tickets).add("results", results).build();
	}

	private JsonObject downloadTicket(DOFile file) {
		JsonObjectBuilder elements = Json.createObjectBuilder().add("ticketURL", url + "/fcs/checkout")
				.add("ticket", UUID.randomUUID().toString()).add("fileName", file.filename);
		return ok().add("data", Json.createArrayBuilder()
				.add(Json.createObjectBuilder().add("doid", file.owner.id).add("dataelements", elements))).build();
	}

	private JsonObject delete(DOFile file) {
		files.remove(String.valueOf(file.id));
		file.owner.files.remove(file.joinId);
		return Json.createObjectBuilder().add("status", 200).add("message", "Deleted derived output file " + file.id).build();
	}

	private static JsonObjectBuilder ok() {
		return Json.createObjectBuilder().add("status", 200).add("message", "Success");
	}

	private static JsonObject error(int status, String message) {
		return Json.createObjectBuilder().add("status", status).add("message", message).build();
	}
}
