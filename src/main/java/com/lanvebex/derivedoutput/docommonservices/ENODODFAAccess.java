/*
 * Talks to a derived-output REST service whose base URL the rest service manager supplies under
 * the key "derivedformataccess". It locates the derived outputs of representations, requests
 * download and upload tickets, deletes output files and commits uploaded files. Each public entry
 * point builds a JSON payload, either by hand with jakarta.json or with Jackson from request
 * objects. It then resolves the proxied URL, sends the request through the manager's JsonExecute
 * and decodes the answer into IENODOStream lists keyed by referenced object id, or into a small
 * JSON object. RunGetDO is the shared lookup: the download-ticket and delete methods call it first
 * to get the service's view of each stream, then match the caller's streams against it and check
 * the downloadable or deletable flags before acting. Most failures are logged and come back as
 * null, while access refusals throw AccessDeniedException.
 */
package com.lanvebex.derivedoutput.docommonservices;

import com.lanvebex.derivedoutput.dointerfaces.ENODOFactory;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.lanvebex.dopojo.ConversionSpecifications;
import com.lanvebex.dopojo.DFACommitRequest;
import com.lanvebex.dopojo.DFALocateResponse;
import com.lanvebex.dopojo.DerivedOutputFormats;
import com.lanvebex.dopojo.DerivedOutputs;
import com.lanvebex.dopojo.ENODOInputReps;
import com.lanvebex.dopojo.FileInfo;
import com.lanvebex.dopojo.GetBulkDownloadTicket;
import com.lanvebex.dopojo.LastOKConversionResult;
import com.lanvebex.dopojo.Receipt;
import com.lanvebex.dopojo.ReferencedObject;
import com.lanvebex.dopojo.SourceVersion;
import com.lanvebex.dopojo.TargetObject;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.AccessDeniedException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.StringList;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only instance state is the rest service manager, set by a constructor; every call builds its
 * own request, mapper and result objects.
 */
public class ENODODFAAccess {

	private static final Logger _log = LoggerFactory.getLogger(ENODODFAAccess.class);
	private static final String locatePath = "/api/v2/modeler/dsdo/DerivedOutputs/locate";
	/**
	 * DO_ID and DOF_ID are placeholders that are replaced by plain string substitution before the
	 * path is appended to the proxied base URL.
	 */
	private static final String DownloadTicketpath = "/api/v2/modeler/dsdo/DerivedOutputs/DO_ID/DerivedOutputFiles/DOF_ID/DownloadTicket";
	/**
	 * Uses the same placeholders as the download ticket path; deleteDOs fills them from the
	 * service's stream, not the caller's.
	 */
	private static final String deletepath = "/api/v2/modeler/dsdo/DerivedOutputs/DO_ID/DerivedOutputFiles/DOF_ID";
	private static final String checkinTicketpath = "/api/v2/modeler/dsdo/DerivedOutputs/checkinticket";
	private static final String commitPath = "/api/v2/modeler/dsdo/DerivedOutputs/commit";
	/**
	 * Bulk ticket endpoint used by the list-based getDownloadTicket, which sends one request for
	 * all matched stream ids.
	 */
	private final static String downloadTicketBulkDFA = "/api/v2/modeler/downloadTicket";
	private static final String noDFAURL = "invalid (empty) URL for DFA service";
	private static final String invalidInputJSON = "Can not read JSON Input Stream";
	/**
	 * Keys of the service's JSON envelope, read by getDFABodyAnswer and the decoders below.
	 */
	private static final String status = "status";
	private static final String message = "message";
	private static final String data = "data";
	private static final String dataelements = "dataelements";
	/**
	 * Section names of the commit answer, each decoded separately by decodeDFACommitList.
	 */
	private static final String created = "created";
	private static final String updated = "updated";
	private static final String notupdated = "notupdated";
	/**
	 * Keys of the JSON returned by the download-ticket decoders; TICKETURL is written as ticketURL
	 * even though the bulk answer spells its key ticketUrl.
	 */
	public static final String TICKET = "ticket";
	public static final String TICKETURL = "ticketURL";
	public static final String FILENAMES = "filenames";
	public static final String DISPLAYFILENAMES = "displayfilenames";
	public static final String SUCCESS = "success";

	/**
	 * Keys read from the jsInput object passed to dfaCommit; the CORRELATIONID value is spelled
	 * exactly as the caller must supply it.
	 */
	public static final String FILENAME = "filename";
	public static final String FORMAT = "format";
	public static final String CHECKSUM = "checksum";
	public static final String CORRELATIONID = "corelationID";
	public static final String RECEIPT = "receipt";

	/**
	 * Supplies service URLs, proxy URLs, request objects, JSON execution and the Context used for
	 * database queries and license checks.
	 */
	private ENODORestServiceManager _restServiceManager;

	/**
	 * Builds a new rest service manager from the given context.
	 */
	public ENODODFAAccess(Context iContext) {
		_restServiceManager = new ENODORestServiceManager(iContext);
	}

	/**
	 * Uses the given manager as it is, so its context and settings apply to every call made here.
	 */
	public ENODODFAAccess(ENODORestServiceManager iManager) {
		this._restServiceManager = iManager;
	}

	/**
	 * Builds the locate request body, which has an optional specificationFilter array with one
	 * entry per format and a referencedObject array with one entry per physical id whose type
	 * could be resolved. A null or empty format list leaves out the filter entirely, so the lookup
	 * returns every format.
	 */
	private String buildPayloadForGetDO(List<String> arrRepPhysicalIds, List<String> arrFormats) {
		_log.debug("buildPayloadForGetDOJSON for : {}", arrRepPhysicalIds);
		int nbFormat = (arrFormats == null) ? 0 : arrFormats.size();
		_log.debug("Formats : {}", arrFormats);
		JsonObjectBuilder jsonPayload = Json.createObjectBuilder();

		if (nbFormat > 0) {
			JsonArrayBuilder jsonSpecificationFilter = Json.createArrayBuilder();
			for (String iFormat : arrFormats) {
				// Built for every format but attached only in the STEP, CATPart_V5 and
				// acis_powerby branches.
				JsonArrayBuilder jsonFilterConversionParams = Json.createArrayBuilder();
				jsonFilterConversionParams.add(
						Json.createObjectBuilder().add("key", "streamId").add("value", iFormat));

				// The three STEP variants are all sent under format STEP, and the original value
				// is kept as the streamId filter parameter, so STEP_AP214 gives {format: STEP,
				// filterConversionParams: [{key: streamId, value: STEP_AP214}]}.
				if (iFormat.equalsIgnoreCase("STEP_AP203") || iFormat.equalsIgnoreCase("STEP_AP214")
						|| iFormat.equalsIgnoreCase("STEP_AP242")) {
					jsonSpecificationFilter.add(Json.createObjectBuilder()
							.add("format", "STEP").add("filterConversionParams", jsonFilterConversionParams));

				} else if (iFormat.contains("CATPart_V5")) {
					// Any format containing CATPart_V5 is sent as CATPart and filtered on its full
					// value as streamId.
					jsonSpecificationFilter.add(Json.createObjectBuilder()
							.add("format", "CATPart").add("filterConversionParams", jsonFilterConversionParams));

				} else if (iFormat.contains("acis_powerby")) {
					// Any format containing acis_powerby is sent as ACIS and filtered on its full
					// value as streamId.
					jsonSpecificationFilter.add(Json.createObjectBuilder()
							.add("format", "ACIS").add("filterConversionParams", jsonFilterConversionParams));
				} else {
					// Other formats are sent by name only, with no conversion-parameter filter.
					jsonSpecificationFilter.add(Json.createObjectBuilder().add("format", iFormat));
				}
			}
			jsonPayload.add("specificationFilter", jsonSpecificationFilter);
		}

		JsonArrayBuilder referencedObject = Json.createArrayBuilder();
		// The types come from one database query. If that query fails, the map may be empty or
		// partial, and ids missing from it are left out of the request. Iteration follows the
		// HashMap, so the order of referencedObject entries need not match the input order.
		Map<String, String> mapPhyIdToType = ComputeInputBOAttributes(_restServiceManager.getContext(),
				arrRepPhysicalIds);
		_log.debug("BuildPayloadForGetDO mapPhyIdToType: {}", mapPhyIdToType);

		for (String physicalId : mapPhyIdToType.keySet()) {
			// Each referenced object carries a fixed source string, the resolved type, the
			// physical id and an empty relativepath.
			JsonObjectBuilder curReferencedObject = Json.createObjectBuilder()
					.add("source", "3DSpace")
					.add("type", mapPhyIdToType.get(physicalId))
					.add("id", physicalId)
					.add("relativepath", "");
			referencedObject.add(curReferencedObject);
		}
		jsonPayload.add("referencedObject", referencedObject);

		String strJsonPayload = jsonPayload.build().toString();

		_log.debug("BuildPayloadForGetDO jsonObject string is: {}", strJsonPayload);

		return strJsonPayload;
	}

	/*
	 * Locates the derived outputs of the given representations, optionally filtered by formats.
	 *
	 * <p> withSyncStatus : true -> the "withSyncStatus" query parameter is "yes", false -> "no"
	 */
	public Map<String, List<IENODOStream>> RunGetDO(List<String> arrRepPhysicalIds, List<String> arrFormats,
			boolean withSyncStatus) {
		// The id list must not be null, because its size is read before the try block; its
		// contents are only checked later, through the type query.
		int nbRep = arrRepPhysicalIds.size();
		_log.debug("RunQueryOnDFA with {} representations", nbRep);
		// When no service URL is registered, the method returns null without contacting the
		// service.
		String strServiceBase = _restServiceManager.getServiceUrl("derivedformataccess");

		if (strServiceBase == null || strServiceBase.isEmpty()) {
			_log.error(noDFAURL);
			return null;
		}
		Map<String, List<IENODOStream>> allDOStreams = null;
		// Any exception while building, sending or decoding is logged and leaves allDOStreams
		// null, so callers see null rather than an exception.
		try {
			String jsonPayload = buildPayloadForGetDO(arrRepPhysicalIds, arrFormats);
			_log.debug("request Body for DFA RunGetDO : {}", jsonPayload);

			String strServiceURL = _restServiceManager.getProxyUrl(strServiceBase, locatePath);
			URIBuilder myBuilder = new URIBuilder(strServiceURL);
			// The sync flag is added as a query parameter, yes or no, on top of the proxied locate
			// URL.
			myBuilder.setParameter("withSyncStatus", withSyncStatus ? "yes" : "no");
			_log.debug("DFA URL = {}", myBuilder);

			HttpPost query = _restServiceManager.createPostServiceRequest(myBuilder.toString());
			query.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
			query.setEntity(new StringEntity(jsonPayload, ContentType.APPLICATION_JSON));

			JsonObject DFAAnswer = _restServiceManager.JsonExecute(query);
			_log.debug("RunGetDO response : {}", DFAAnswer);

			// Decoding returns null for a null answer or a binding failure, and an empty map when
			// the answer lists no derived outputs.
			allDOStreams = DecodeLocateAnswer(DFAAnswer);
		} catch (Exception e) {
			_log.error("Exception in RunGetDO", e);
		}
		return allDOStreams;
	}

	/**
	 * Validates the service envelope. It returns the whole answer unchanged when status is from
	 * 200 to 299 and dataTag is present in it, a new {success: true, message} object when dataTag
	 * is null, and null in every other case. For example, {status: 200, data: [...]} with dataTag
	 * "data" is returned as it is, while {status: 404, message: "x"} is only logged.
	 */
	private JsonObject getDFABodyAnswer(JsonObject dfaAnswer, String dataTag) {
		JsonObject dfaAnswerDO = null;
		try {
			_log.debug("inside getDFABodyAnswer");
			if (dfaAnswer == null) {
				_log.error(invalidInputJSON);
			}
			else if (dfaAnswer.getValueType() == JsonValue.ValueType.OBJECT) {
				// success case in JSON from DFA
				if (dfaAnswer.containsKey(status)) {
					int code = dfaAnswer.getInt(status);
					if (code >= 200 && code <= 299) {
						// A null tag means the caller needs no payload, as in deleteDOs; the
						// message defaults to an empty string when the answer has none.
						if( dataTag == null ) {
							_log.info("success without data: create a minimal JSON answer");
							JsonObjectBuilder jsonResponseMessage = Json.createObjectBuilder();
							jsonResponseMessage.add(SUCCESS, true);
							jsonResponseMessage.add(message, dfaAnswer.getString(message, ""));
							return jsonResponseMessage.build();
						}
						_log.debug("success");
						// The whole answer is returned, not the tagged member, so callers extract
						// the data array themselves.
						if( dfaAnswer.containsKey(dataTag) ) {
							dfaAnswerDO = dfaAnswer;
						}
						else {
							_log.error("Tag {} not found in answer", dataTag);
						}
					}
					else if (dfaAnswer.containsKey(message)) {
						String dfaMessage = dfaAnswer.getString(message);
						_log.error("DFA error {}, msg: {}", code, dfaMessage);
					}
					else {
						_log.error("DFA failure  {} without message ??", code);
					}
				}
				else {
					_log.error("no status in json answer");
				}
			}
			else {
				_log.error(invalidInputJSON);
			}
			_log.debug("exiting getDFABodyAnswer");

		} catch (JsonException e) {
			// A JsonException while reading the attributes turns into null, like any other
			// rejected answer.
			_log.error(" JsonException : Can not read JSON Object attributes", e);
			return null;
		}
		return dfaAnswerDO;
	}

	/*
	 * Answer for locate service:
	 * { "requestID": STRING, "assemblyLevel": INT, "nbDerivedOutputs": INT, "derivedOutputs": OBJECT[] , "conversionSpecifications" : Params[]
	 */
	private Map<String, List<IENODOStream>> DecodeLocateAnswer(JsonObject dfaLocateAnswer) {
		// Turns the locate answer into a map from referenced object id to the streams found for
		// it. Each derived output format is joined with the conversion specification that shares
		// its join id, and ExactGeometry specifications are skipped. Only formats whose last
		// successful conversion has a non-empty file name become streams.
		DFALocateResponse dfaLocateResponse = null;
		HashMap<String, List<IENODOStream>> allDOStreams = null;
		_log.debug(" DecodeLocateAnswer - enter");
		if (dfaLocateAnswer == null) {
			_log.error(invalidInputJSON);
			return null;
		}
		try {
			// The jakarta.json answer is converted back to text and bound with Jackson to
			// DFALocateResponse, and unknown properties are ignored so that extra fields in the
			// answer do not fail the binding.
			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
					.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			dfaLocateResponse = mapper.readValue(dfaLocateAnswer.toString(), DFALocateResponse.class);
			_log.debug("dfaLocateResponse : {}", dfaLocateResponse);
			int nbRep = dfaLocateResponse.getNbDerivedOutputs();
			// nbDerivedOutputs only sizes the map; the loop follows the actual derivedOutputs
			// list.
			allDOStreams = new HashMap<>(nbRep);
			for (DerivedOutputs curDO : dfaLocateResponse.getDerivedOutputs()) {
				if (curDO != null) {
					// This id is the result key, so a later derived output with the same
					// referenced object id replaces the earlier list at the put below.
					String physicalid = curDO.getReferencedObject().getId();

					//Prepare to get the converter name from the answer with the proper format
					int nbStream = curDO.getNbDerivedOutputFormats();
					List<IENODOStream> iStreamList = new ArrayList<>(nbStream);
					for (DerivedOutputFormats curdof : curDO.getDerivedOutputFormats()) {
						// The nested loops pair every format with every specification, and a pair
						// matches when the join ids are equal, ignoring case.
						for (ConversionSpecifications curSpec : dfaLocateResponse.getConversionSpecifications()) {
							if (curdof != null) {
								_log.debug("conversionSpecifications Join_id() : {}", curSpec.getJoin_id());
								_log.debug("derivedOutputFormats Join_id() : {}", curdof.getJoin_id());
								if (curSpec != null && !curSpec.getFormat().equalsIgnoreCase("ExactGeometry")) {
									if (curSpec.getJoin_id().equalsIgnoreCase(curdof.getJoin_id())) {
										_log.debug("conversionSpecifications : {}", curSpec);
										String dofTitle = curdof.getTitle();
										// to get the lastOKConversionResult
										LastOKConversionResult lastOkConResult = curdof.getLastOKConversionResult();
										//Note: physicalId = referenced Object Id
										IENODOStream iStream = ENODOFactory.CreateENODOStream(physicalid);
										iStream.setDOID(curDO.getId());
										if (dofTitle != null)
											iStream.setTitle(dofTitle);
										else {
											_log.debug("no title attribute in DFA");
										}

										// A format with no last successful conversion, or one
										// whose output file has no name, is dropped, so only
										// formats with an actual output file are returned.
										if (lastOkConResult != null
												&& lastOkConResult.getDerivedOutputFile() != null
												&& lastOkConResult.getDerivedOutputFile().getFilename() != null
												&& !lastOkConResult.getDerivedOutputFile().getFilename().isEmpty()) {
											String fileName = lastOkConResult.getDerivedOutputFile().getFilename();
											_log.debug("dfaLocateResponse fileName : {}", fileName);
											iStream.setFileName(fileName);
											if (lastOkConResult.getIsSync() != null) {
												iStream.setSynchroStatus(lastOkConResult.getIsSync());
											}
											//lastOkConResult:derivedOutput > derivedOutputFile- filesize
											long fileSize = lastOkConResult.getDerivedOutputFile().getFilesize();
											_log.debug("dfaLocateResponse filesize : {}", fileSize);
											iStream.setFilesize(fileSize);
											String format = curSpec.getFormat();
											iStream.setFormat(format);
											//Remove {MD5}
											String md5Check = lastOkConResult.getDerivedOutputFile().getChecksum();
											// The checksum may carry an {MD5} prefix, and
											// everything after it is kept, so "{MD5}abc" becomes
											// "abc" while a value without the prefix is kept
											// unchanged.
											int md5Index = md5Check.indexOf("{MD5}");
											md5Check = (md5Index > -1) ? md5Check.substring(md5Index + 5) : md5Check;
											iStream.setChecksum(md5Check);

											String converterName = curSpec.getConverterName();
											iStream.setConverter(converterName);

											String sourceFileWatermarkStamp = lastOkConResult.getSourceFileWatermarkStamp();
											// The sync stamp stays unset when the answer carries
											// no watermark stamp.
											if (null != sourceFileWatermarkStamp) {
												//Strip the "{MD5}" prefix from the watermark stamp
												iStream.setSynchroStamp(sourceFileWatermarkStamp.contains("{MD5}") ? sourceFileWatermarkStamp.substring(sourceFileWatermarkStamp.indexOf("{MD5}") + 5) : sourceFileWatermarkStamp);
											}
											// The DOF id together with the DO id set above is what
											// the download and delete methods match the caller's
											// streams against.
											iStream.setDOFID(curdof.getId());
											iStream.setDeletable(!format.equalsIgnoreCase("ExactGeometry"));

											//Downloadable if access is public, or if access is protected on a
											//Controlled Document and the QUC license is granted
											if (curSpec.getAccess().equalsIgnoreCase("public")) {
												iStream.setDownloadable(true);
											}

											else if (curSpec.getAccess().equalsIgnoreCase("protected")) {

												// Protected access starts as not downloadable, and
												// only the license scan below can turn it on.
												iStream.setDownloadable(false);

												// The type comparison ignores case, while the
												// license name comparison below is exact and
												// case-sensitive.
												if (curDO.getReferencedObject().getType().equalsIgnoreCase("CONTROLLED DOCUMENTS")) {

													// Licenses are listed for the context's tenant, and
													// the first exact QUC match stops the scan.
													String licenses[] = LicenseUtil.getLicenses(_restServiceManager.getContext(),
															_restServiceManager.getContext().getTenant(), false);
													for (int i = 0; i < licenses.length; i++) {

														if (licenses[i].equals("QUC")) {

															_log.debug("QUC role found for Controlled document");
															iStream.setDownloadable(true);
															break;
														}

													}
												}
											}

											else {
												// Any access value other than public or protected
												// leaves the stream not downloadable.
												iStream.setDownloadable(false);
											}

											//Transfer info from Map to Stream
											for (Map<String, String> mapParams : curSpec.getConversionParams()){
												_log.debug("mapParams : {}", mapParams);
												// Each conversion parameter is a key/value map. The
												// keys streamId, isExternal and filesize also fill
												// typed fields, and every pair, these included, is
												// stored through add_convertAttribute.
												String key = mapParams.get("key");
												String value = mapParams.get("value");
												if ("streamId".equalsIgnoreCase(key)) {
													iStream.setStreamId(value);
												} else if ("isExternal".equalsIgnoreCase(key)) {
													// Boolean.parseBoolean gives false for anything
													// except a case-insensitive true, including null.
													iStream.setExternal(Boolean.parseBoolean(value));
												} else if ("filesize".equalsIgnoreCase(key)) {
													try {
														// A numeric filesize parameter replaces the size
														// taken from the output file, while a non-numeric
														// value keeps the earlier size.
														iStream.setFilesize(Long.parseLong(value));
													} catch (NumberFormatException e) {
														_log.debug("invalid filesize value : {}", value);
													}
												}
												//Add into local table too
												iStream.add_convertAttribute(key, value);
											}

											iStreamList.add(iStream);
										}
									}
								}
							}
						}
					}
					// The list is stored even when it is empty, so a referenced object with no
					// usable format maps to an empty list rather than being absent.
					allDOStreams.put(physicalid, iStreamList);
				}
			}

		} catch (Exception e) {
			// Any exception while binding or walking the response throws away all streams and
			// returns null.
			_log.error(" Exception : Can not read JSON Object attributes", e);
			return null;
		}
		_log.debug(" DecodeLocateAnswer - exit");
		_log.debug("AllDOs : {}", allDOStreams);
		return allDOStreams;
	}

	/***
	 * Format of the bulk download ticket response:
	 * { "status": INT, "message": STRING,
	 *   "tickets": [ { "doid": INT, "ticket": STRING, "ticketUrl": STRING } ],
	 *   "results": [ { "responsecode": INT,
	 *                  "streaminfo": [ { "attributes": [ { "key": "filename", "value": STRING },
	 *                                                    { "key": "doId", "value": INT }, ... ],
	 *                                    "identifier": STRING } ] } ] }
	 ***/

	private JsonObject DecodeDownloadTicketAnswersForBulk(JsonObject dfaBodyAnswer, JsonArray arrDOFileNames) {

		// Flattens the bulk ticket answer into one object holding ticket and ticketURL, arrays of
		// file names and doIds taken from the stream attributes, and the caller's display names. A
		// missing or empty tickets array, or an empty results array, yields null.
		_log.debug("inside DecodeDownloadTicketAnswersForBulk");
		JsonObjectBuilder jsonResponseDataLocation = Json.createObjectBuilder();
		JsonArrayBuilder jsonArrayFileNames = Json.createArrayBuilder();
		JsonArrayBuilder jsonArrayDOIds = Json.createArrayBuilder();

		JsonArray jsonarraytickets = dfaBodyAnswer.getJsonArray("tickets");

		if (jsonarraytickets == null)
			return null;
		int numberoftickets = jsonarraytickets.size();

		if (numberoftickets == 0)
			return null;

		// With several tickets, each one adds the same keys again, and a jakarta.json object
		// builder replaces the earlier value, so the last ticket's values are kept.
		for (int i = 0; i < numberoftickets; i++) {
			JsonObject jsonTicket = jsonarraytickets.getJsonObject(i);
			_log.debug("json object for {}", jsonTicket.toString());
			if (jsonTicket.containsKey(TICKET)) {

				jsonResponseDataLocation.add(TICKET, jsonTicket.get(TICKET));

			}
			if (jsonTicket.containsKey("ticketUrl")) {

				jsonResponseDataLocation.add(TICKETURL, jsonTicket.get("ticketUrl"));

			}
		}

		// The results array is read after the tickets, and a result without streaminfo adds
		// nothing.
		JsonArray jsonarrayResults = dfaBodyAnswer.getJsonArray("results");

		_log.debug("jsonarrayResults {}", jsonarrayResults.toString());
		int nbresults = jsonarrayResults.size();

		if (nbresults <= 0)
			return null;

		for (int i = 0; i < nbresults; i++) {

			JsonObject dfaResult = jsonarrayResults.getJsonObject(i);
			if (dfaResult.containsKey("streaminfo")) {
				JsonArray jsonstreaminfoarray = dfaResult.getJsonArray("streaminfo");
				_log.debug("streaminfo {}", jsonstreaminfoarray.toString());
				for (int j = 0; j < jsonstreaminfoarray.size(); j++) {
					if (jsonstreaminfoarray.getJsonObject(j).containsKey("attributes")) {
						JsonArray jsonattributesarray = jsonstreaminfoarray.getJsonObject(j).getJsonArray("attributes");
						for (int k = 0; k < jsonattributesarray.size(); k++) {
							JsonObject jsonAttribute = jsonattributesarray.getJsonObject(k);
							// Attributes are scanned by key, and each filename value is appended
							// to the file names array in answer order.
							if (jsonAttribute.containsKey("key") && jsonAttribute.getString("key").equals("filename"))
								jsonArrayFileNames.add(jsonAttribute.get("value"));

							if (jsonAttribute.containsKey("key") && jsonAttribute.getString("key").equals("doId")) {
								jsonArrayDOIds.add(jsonAttribute.get("value"));
								// doid is filled only when the answer has exactly one result; with
								// several results it is an empty string, and the full list is kept
								// under doIds.
								if (nbresults == 1) {

									jsonResponseDataLocation.add("doid", jsonAttribute.get("value").toString());
								} else {
									jsonResponseDataLocation.add("doid", "");
								}
							}

						}
					}
				}
			}

		}

		jsonResponseDataLocation.add(FILENAMES, jsonArrayFileNames);
		jsonResponseDataLocation.add("doIds", jsonArrayDOIds);
		// Display names are passed through from the caller unchanged, next to the file names taken
		// from the answer.
		jsonResponseDataLocation.add(DISPLAYFILENAMES, arrDOFileNames);

		return jsonResponseDataLocation.build();
	}

	/**
	 * Decodes a single-stream ticket answer. Each data entry's dataelements must carry ticketURL,
	 * ticket and fileName, or the whole result is null. Entries without dataelements are skipped
	 * for the ticket, though they may still supply a doid.
	 */
	@Deprecated
	private JsonObject DecodeDownloadTicketAnswer(JsonObject dfaInputAnswer, JsonArray arrDOFileNames) {

		_log.debug("Inside DecodeDownloadTicketAnswer");
		JsonObjectBuilder jsonResponseMessage = Json.createObjectBuilder();

		JsonObject dfaAnswerDO = getDFABodyAnswer(dfaInputAnswer, data);
		if (dfaAnswerDO == null) {
			return null;
		}
		JsonArray jsDataArray = dfaAnswerDO.getJsonArray(data);
		// An empty data array yields null before any decoding.
		int nbRep = jsDataArray.size();
		if (nbRep < 1) {
			//No representation in the answer
			return null;
		}

		try {
			JsonObject curRep;
			JsonArrayBuilder jsonArrayFileNames = Json.createArrayBuilder();
			_log.debug("The number of data is: {}", nbRep);
			for (int i = 0; i < nbRep; i++) {
				curRep = jsDataArray.getJsonObject(i);
				_log.debug("curRep : {}", curRep);
				if (curRep.getValueType() == JsonValue.ValueType.OBJECT) {
					if (curRep.containsKey(dataelements)) {
						JsonObject dataelementsObject = curRep.getJsonObject(dataelements);
						if (dataelementsObject.getValueType() == JsonValue.ValueType.OBJECT) {
							//Get the ticket URL, ticket and file name from the data elements
							if (dataelementsObject.containsKey(TICKETURL)
									&& dataelementsObject.containsKey(TICKET)
									&& dataelementsObject.containsKey("fileName")) {
								// The ticket and its URL are overwritten by each entry, so the
								// last entry wins, while the file names accumulate.
								jsonResponseMessage.add(TICKETURL, dataelementsObject.getString(TICKETURL));
								jsonResponseMessage.add(TICKET, dataelementsObject.getString(TICKET));
								jsonArrayFileNames.add(dataelementsObject.getString("fileName"));

							} else {
								_log.error("ticketURL or ticket or fileName not found");
								return null;
							}
						}
					}
					//Get doid for every download ticket attribute from the Json answer
					if (curRep.containsKey("doid")) {
						_log.error("doid curRep {}", curRep.getJsonNumber("doid"));
						// doid is stored as the text of the JSON number.
						jsonResponseMessage.add("doid",curRep.getJsonNumber("doid").toString());
					}
				}
			}
			jsonResponseMessage.add(FILENAMES, jsonArrayFileNames);
			jsonResponseMessage.add(DISPLAYFILENAMES, arrDOFileNames);
		} catch (JsonException e) {
			_log.error(" JsonException : Can not read JSON Object attributes", e);
			return null;
		}
		_log.debug(" DecodeDownloadTicketAnswer - exit");
		_log.debug("jsonResponseMessage.build() : {}", jsonResponseMessage.build());
		return jsonResponseMessage.build();
	}

	/**
	 * Get a bulk Download Ticket for the given Streams
	 *
	 * @param listInputDOStreams Streams to download
	 * @param onPremise when true, the downloadable checks are skipped
	 */
	public JsonObject getDownloadTicket(List<IENODOStream> listInputDOStreams, boolean onPremise) throws AccessDeniedException {
		// Works in three stages: it looks up the service's current streams for the inputs, keeps
		// the stream ids of the inputs that match and may be downloaded, and then posts one bulk
		// ticket request for those ids and decodes the answer.
		int nbRep = listInputDOStreams.size();
		_log.debug("enter getDownloadTicket with listInputDOStreams for {} streams", nbRep);

		String strServiceURL = _restServiceManager.getServiceUrl("derivedformataccess");
		if (strServiceURL == null || strServiceURL.isEmpty()) {
			_log.error(noDFAURL);
			return null;
		}

		Map<String, List<IENODOStream>> allDOs = null;

		// Formats are deduplicated so that the locate filter lists each one once, while physical
		// ids keep their duplicates, which later collapse in the type map.
		HashSet<String> setFormat = new HashSet<>(16);
		List<String> listRepPhysicalIds = new ArrayList<>(nbRep);
		List<String> dofList = new ArrayList<>(nbRep);
		Set<String> setStreamIds = new HashSet<>(nbRep);
		for (IENODOStream doStream : listInputDOStreams) {
			_log.debug("doStream: {}", doStream);

			String dofid = doStream.getDOFID();
			// Only streams with a non-empty DOF id count toward dofList, which decides whether the
			// unfiltered lookup below runs.
			if (null != dofid && !dofid.isEmpty()) {
				dofList.add(doStream.getDOFID());
			}

			listRepPhysicalIds.add(doStream.getPhysicalId());
			_log.debug("doStream streamid: {}", doStream.getStreamId());
			String format = doStream.getFormat();
			if (!format.isEmpty()) {
				if (!setFormat.add(format)) {
					_log.debug("{} format is a dup", format);
				}
			}
		}
		List<String> arrFormats = new ArrayList<>(setFormat);
		_log.debug("iRepPhysicalIds: {}", listRepPhysicalIds);
		_log.debug("iFormats: {}", arrFormats);

		// With formats present, the lookup is filtered by them. With no formats but at least one
		// DOF id, it runs unfiltered. Otherwise no lookup runs and allDOs stays null, so no stream
		// can match and the method returns null.
		if (listRepPhysicalIds.size() > 0 && arrFormats.size() > 0) {
			allDOs = RunGetDO(listRepPhysicalIds, arrFormats, false);
			if (allDOs == null || allDOs.isEmpty()) {
				_log.error("Response from RunGetDO is empty or null (iFormats={}", arrFormats);
				return null;
			}
		} else if (dofList.size() > 0){
			allDOs = RunGetDO(listRepPhysicalIds, null, false);
			if (allDOs == null || allDOs.isEmpty()) {
				_log.error("Response from RunGetDO is empty or null (no iFormats)");
				return null;
			}	
		}

		_log.debug("AllDOs: {}", allDOs);
		JsonObject bulkTicketAnswer = null;
		for (IENODOStream doStream : listInputDOStreams) {
			_log.debug("Input doStream = {}", doStream);
			// Streams are matched per physical id, and an id absent from the answer gives an empty
			// list.
			List<IENODOStream> myStreams = (allDOs == null) ? new ArrayList<>() : allDOs.getOrDefault(doStream.getPhysicalId(), new ArrayList<>());
			for (IENODOStream dfaStream : myStreams) {
				_log.debug("dfaStream from DFA = {}", dfaStream);
				// Inputs with no DO id and no DOF id are matched by format and name; inputs with
				// ids are matched on both ids, ignoring case.
				if (doStream.getDOID().isEmpty() && doStream.getDOFID().isEmpty() // 3DPlay formats 
						&& doStream.getFormat().equalsIgnoreCase(dfaStream.getFormat()) 
						&& doStream.getName().equalsIgnoreCase(dfaStream.getName())) {

					// && binds tighter than ||, so onPremise alone lets a stream through.
					// Otherwise, both the service's downloadable flag and
					// ENODOCommon.isDownloadable on the input's stream id must hold.
					if (dfaStream.getDownloadable() && ENODOCommon.isDownloadable(doStream.getStreamId()) || onPremise) {  //keeping only those with downloadable True 
						setStreamIds.add(dfaStream.getStreamId());
					} else {

						_log.debug("{} is not Downloadable ", dfaStream);
						// One non-downloadable match stops the whole request, with the stream name
						// as the message, even when other streams passed.
						throw new AccessDeniedException(dfaStream.getName());
					} 

				} else if (doStream.getDOID().equalsIgnoreCase(dfaStream.getDOID()) && doStream.getDOFID().equalsIgnoreCase(dfaStream.getDOFID())) {
					if (dfaStream.getDownloadable() && ENODOCommon.isDownloadable(doStream.getStreamId()) || onPremise) {
						setStreamIds.add(dfaStream.getStreamId());
					} else {

						_log.debug("{} is not Downloadable ", dfaStream);
						throw new AccessDeniedException(dfaStream.getName());
					} 
				}
			}
		}

		_log.debug("stream IDs after Filter {}", setStreamIds);
		// When no downloadable stream matched, no ticket request is sent at all.
		if (setStreamIds.isEmpty()) {

			_log.debug("No Stream IDs matched hence returning null");
			return null;
		}

		GetBulkDownloadTicket bulkTicketRequest = new GetBulkDownloadTicket();
		List<String> streamIDlist = new ArrayList<> (setStreamIds);
		bulkTicketRequest.setSource("3DSpace");
		// Physical ids are sent as given, duplicates included, and the same stream id list fills
		// both streamId and ticket.
		bulkTicketRequest.setPhysicalids(listRepPhysicalIds);
		bulkTicketRequest.setStreamId(streamIDlist);
		bulkTicketRequest.setTicket(streamIDlist);


		_log.debug("json payload for bulk download ticket in DFA {}",bulkTicketRequest.toString());
		// Null fields of the request are left out of the serialized body.
		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
		.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);


		// Only Jackson serialization errors are caught here; they are printed, and
		// bulkTicketAnswer stays null.
		try {


			//converting to string to be sent as a payload in post 
			String postJsonBody = mapper.writeValueAsString(bulkTicketRequest);
			strServiceURL = _restServiceManager.getProxyUrl(strServiceURL, downloadTicketBulkDFA);			
			HttpPost query = _restServiceManager.createPostServiceRequest(strServiceURL);
			query.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
			query.setEntity(new StringEntity(postJsonBody, ContentType.APPLICATION_JSON));
			bulkTicketAnswer = _restServiceManager.JsonExecute(query);
			_log.debug("response of bulk download ticket from DFA {}", bulkTicketAnswer.toString());
		} catch (JsonProcessingException e) {

			e.printStackTrace();
		}


		//FileName for display based on title and extension 

		ENODOCommon doCommon  = new ENODOCommon(_restServiceManager.getContext());
		// The display names are built from the input streams first and then read back as a JSON
		// array for the decoder.
		doCommon.setFileExtension(listInputDOStreams); //constructs display file name

		JsonArray displayFileNames = doCommon.generateDOFileName();
		_log.debug("Display Name : {}", displayFileNames);

		JsonObject downloadTicketOutput = DecodeDownloadTicketAnswersForBulk(bulkTicketAnswer, displayFileNames); 

		_log.debug("DFA Download Ticket output: {}", downloadTicketOutput);

		return downloadTicketOutput;
	}

	/**
	 * Get Download Ticket for the given Stream
	 *
	 * @param String doId Document object ID
	 * @param String dofId DerivedOutputFile ID (this id come from DO provider)
	 * @return JsonObject with DFA JSON response
	 */
	@Deprecated
	public JsonObject getDownloadTicket(String doId, String dofId) throws Exception {
		// Looks up every stream of doId with no format filter and requests a ticket for the first
		// stream whose DOF id equals dofId; returns null when nothing matches or the URL is
		// missing.
		JsonObject dfaAnswer = null;

		String strServiceURL = _restServiceManager.getServiceUrl("derivedformataccess");
		if (strServiceURL == null || strServiceURL.isEmpty()) {
			_log.error("invalid (empty) URL");
			return null;
		}

		Map<String, List<IENODOStream>> allDOs = null;

		List<String> iRepPhysicalIds = new ArrayList<>();
		List<String> iFormats = new ArrayList<>();
		iRepPhysicalIds.add(doId);
		// An empty format list makes buildPayloadForGetDO leave out the filter.
		allDOs = RunGetDO(iRepPhysicalIds, iFormats, false);
		if (allDOs == null || allDOs.isEmpty()) {
			_log.error("Response from RunGetDO is empty or null");
			return null;
		}
		for (Map.Entry<String, List<IENODOStream>> entry : allDOs.entrySet()) {
			List<IENODOStream> myStreams = entry.getValue();
			for (IENODOStream dfaStream : myStreams) {
				// This DOF id match is exact and case-sensitive, unlike the list-based overload.
				if (dfaStream.getDOFID().equals(dofId)) {
					if (dfaStream.getDownloadable() && ENODOCommon.isDownloadable(dfaStream.getStreamId())) {
						// For doId P1 and dofId 7 the path becomes
						// /api/v2/modeler/dsdo/DerivedOutputs/P1/DerivedOutputFiles/7/DownloadTicket.
						String myDownloadTicketpath = DownloadTicketpath.replace("DO_ID", doId);
						myDownloadTicketpath = myDownloadTicketpath.replace("DOF_ID", dofId);
						_log.debug("MyDownloadTicketpath after replacing DOF_ID: {}", myDownloadTicketpath);
						strServiceURL = _restServiceManager.getProxyUrl(strServiceURL, myDownloadTicketpath);
						HttpGet request = _restServiceManager.createGetServiceRequest(strServiceURL);
						request.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
						dfaAnswer = _restServiceManager.JsonExecute(request);
						_log.debug("response: {}", dfaAnswer);
						return dfaAnswer;
					} else {
						// A matching stream that may not be downloaded throws a plain Exception
						// instead of returning null.
						throw new Exception("Download can't be done because downloadable flag is false for requested format");
					}
				}
			}
		}

		return dfaAnswer;
	}

	/**
	 * Delete DerivedOutputs for the given Streams
	 *
	 * @param iListReps Representations whose Streams are to be deleted
	 * @param onPremise when true, the deletable checks are skipped
	 * @return Json Body Response from API call or NULL if failed
	 * <p>
	 * It returns NULL in case of problem
	 * {"status":403,"message":"Access denied for deleting this DerivedOutput"}
	 */
	public String deleteDOs(List<ENODOInputReps> iListReps, boolean onPremise) throws Exception {
		// Gathers every stream of every representation, looks them all up in one filtered call,
		// and then sends one DELETE per matching service stream. It returns the last DELETE answer
		// as text.
		int nbReps = iListReps.size();
		_log.debug("enter deleteDOs with {} Reps", nbReps);

		String strServiceURL = _restServiceManager.getServiceUrl("derivedformataccess");
		if (strServiceURL == null || strServiceURL.isEmpty()) {
			_log.error(noDFAURL);
			return null;
		}

		Map<String, List<IENODOStream>> allDOs = null;
		List<IENODOStream> streamList = new ArrayList<>();

		List<String> iRepPhysicalIds = new ArrayList<>();
		// Formats are collected per stream without deduplication, so the locate filter may list
		// one format several times.
		List<String> iFormats = new ArrayList<>();
		for (ENODOInputReps iRep : iListReps) {
			for (IENODOStream doStream : iRep.getDOStreams()) {
				_log.debug("doStream: {}", doStream.toString());
				streamList.add(doStream);
				iRepPhysicalIds.add(doStream.getPhysicalId());
				iFormats.add(doStream.getFormat());
			}
		}

		_log.debug("iRepPhysicalIds: {}", iRepPhysicalIds);
		_log.debug("iFormats: {}", iFormats);

		// Both lists grow together, so this holds whenever any representation has at least one
		// stream.
		if (iRepPhysicalIds.size() > 0 && iFormats.size() > 0) {
			allDOs = RunGetDO(iRepPhysicalIds, iFormats, false);
			if (allDOs == null || allDOs.isEmpty()) {
				_log.error("Response from RunGetDO is empty or null");
				return null;
			}
		}

		_log.debug("deleteDOs : RunQueryOnDFA with {} representations", nbReps);
		JsonObject dfaAnswerDO = null;
		for (IENODOStream doStream : streamList) {
			_log.debug("Input doStream = {}", doStream);
			// An input whose physical id is absent from the answer deletes nothing.
			List<IENODOStream> myStreams = allDOs.getOrDefault(doStream.getPhysicalId(), new ArrayList<>());
			for (IENODOStream dfaStream : myStreams) {
				String myDeletepath = "";
				boolean isItDeletable = false;
				_log.debug("dfaStream from DFA = {}", dfaStream);
				if (doStream.getDOID().isEmpty() && doStream.getDOFID().isEmpty() // 3DPlay formats 
						&& doStream.getFormat().equalsIgnoreCase(dfaStream.getFormat()) 
						&& doStream.getName().equalsIgnoreCase(dfaStream.getName())) {

					// A non-deletable PDF stream is still deleted when its streamId is "visualization"
					if (!dfaStream.getDeletable() && !onPremise) {
						if ((dfaStream.getFormat().equalsIgnoreCase("PDF")) && (dfaStream.getStreamId().equalsIgnoreCase("visualization"))) {
							isItDeletable = true;
						} else {
							_log.debug("{} is not deletable ", dfaStream);
							// Throwing here ends the loop, and DELETE requests already sent for
							// earlier streams stay sent.
							throw new AccessDeniedException(dfaStream.getName());
						} 
					} else {
						// Deletable streams, or any stream when onPremise is true, pass without
						// further checks.
						isItDeletable = true;
					}

				} else if (doStream.getDOID().equalsIgnoreCase(dfaStream.getDOID()) && doStream.getDOFID().equalsIgnoreCase(dfaStream.getDOFID())) {
					if (!dfaStream.getDeletable() && !onPremise) {
						if ((dfaStream.getFormat().equalsIgnoreCase("PDF")) && (dfaStream.getStreamId().equalsIgnoreCase("visualization"))) {
							isItDeletable = true;
						} else {
							_log.debug("{} is not deletable ", dfaStream);
							throw new AccessDeniedException(dfaStream.getName());
						}
					} else {

						isItDeletable = true;
					}
				}

				// myDeletepath stays empty for service streams that match no input, and an empty
				// path skips the request.
				if (isItDeletable) {
					myDeletepath = deletepath.replace("DO_ID", dfaStream.getDOID());
					myDeletepath = myDeletepath.replace("DOF_ID", dfaStream.getDOFID());
				}
				_log.debug("Mydeletepath after replacing IDs: {}", myDeletepath);
				if (!myDeletepath.isEmpty()) {
					String strDeleteURL = _restServiceManager.getProxyUrl(strServiceURL, myDeletepath);
					HttpDelete deleteRequest = _restServiceManager.createDeleteServiceRequest(strDeleteURL);
					deleteRequest.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
					// Each DELETE replaces dfaAnswerDO, so only the last answer is checked and
					// returned.
					dfaAnswerDO = _restServiceManager.JsonExecute(deleteRequest);
				}
			}
		}
		_log.debug("DFAResponse : {}", dfaAnswerDO);

		// A null tag makes getDFABodyAnswer accept any 2xx answer without a data member. If no
		// DELETE was sent, the answer is null, and so is the result.
		JsonObject dfaAnswerObj = getDFABodyAnswer(dfaAnswerDO, null);
		if (dfaAnswerObj == null || dfaAnswerObj.isEmpty()) {
			return null;
		}

		_log.debug("output: {}", dfaAnswerObj);
		// Returns the raw service answer, not the minimal object built by getDFABodyAnswer.
		return dfaAnswerDO.toString();
	}

	/*
	* Generate the Upload Ticket to store "num" representations in DFA
	* The call needs a JSON payload like
	 * { "fileCount": 2 }
	 * and returns a JSON payload like
	 * {"data": [ { "dataelements": { "ticket": STRING, "ticketURL": STRING,
	 *           "expiryTime": STRING, "siteId": STRING }, "updateaction": "CREATE"} ],
	*/

	public JsonObject getUploadTicket(int numFiles) {
		// Posts a file count to the check-in ticket endpoint and returns the dataelements object
		// of the single data entry. A count of zero or below returns null without sending a
		// request.
		_log.debug("enter getUploadTicket for {} files", numFiles);
		JsonObject DFAAnswer;

		if (numFiles <= 0) {
			return null;
		}

		String strServiceURL = _restServiceManager.getServiceUrl("derivedformataccess");
		if (strServiceURL == null || strServiceURL.isEmpty()) {
			_log.error(noDFAURL);
			return null;
		}

		{
			StringBuffer jsonPayload = new StringBuffer(64);
			// For numFiles 2 the body is {"fileCount": 2}.
			jsonPayload.append("{\"fileCount\": ").append(numFiles).append("}");
			strServiceURL = _restServiceManager.getProxyUrl(strServiceURL, checkinTicketpath);
			_log.debug("DFA URL = {}", strServiceURL);

			HttpPost query = _restServiceManager.createPostServiceRequest(strServiceURL);
			query.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
			query.setEntity(new StringEntity(jsonPayload.toString(), ContentType.APPLICATION_JSON));

			DFAAnswer = _restServiceManager.JsonExecute(query);
			_log.debug("DFAAnswer : {}", DFAAnswer);

			// The decoded object replaces the full answer, so callers only see ticket data or
			// null.
			JsonObject response = DecodeUploadTicketAnswer(DFAAnswer);
			_log.debug("response : {}", response);
			return response;
		}
	}

	/**
	 * @param dfaInputAnswer
	 * @return the "dataelements" object of the single data entry, or null
	 ***
	 * Format of the response:
	 * {
	 * "status": 200,
	 * "message": "Success",
	 * "data": [
	 * {
	 * "dataelements": {
	 * "ticket": STRING,
	 * "ticketURL": STRING,
	 * "datastoreId": INT,
	 * "siteId": INT,
	 * "virtualVaultId": INT,
	 * "organization": STRING,
	 * "collaborativespace": STRING
	 * },
	 * "updateaction": "CREATE"
	 * }
	 * ]
	 * }
	 */

	private JsonObject DecodeUploadTicketAnswer(JsonObject dfaInputAnswer) {

		// Returns null unless the envelope has a 2xx status and a data member.
		_log.debug("Inside DecodeUploadTicketAnswer");

		JsonObject dfaAnswerDO = getDFABodyAnswer(dfaInputAnswer, data);
		if (dfaAnswerDO == null) {
			return null;
		}

		JsonArray jsDataArray = dfaAnswerDO.getJsonArray(data);
		// A missing data array becomes -1, so the check below rejects it along with arrays of zero
		// or several entries.
		int nbRep = (jsDataArray == null) ? -1 : jsDataArray.size();
		if (nbRep != 1) {
			//Exactly one representation expected in the answer
			return null;
		}

		JsonObject curRep;
		JsonObject dataelementsObject;
		curRep = jsDataArray.getJsonObject(0);

		//Get the value of Key "dataelements" from jsonObjectCurRep
		dataelementsObject = curRep.getJsonObject(dataelements);

		// May be null when the entry has no dataelements, because getJsonObject returns null for
		// an absent key.
		return dataelementsObject;
	}

	/**
	 * Serializes the commit request with Jackson, leaving out null fields, posts it to the commit
	 * endpoint and decodes the created and updated entries. A serialization error propagates as
	 * JsonProcessingException, and a missing service URL returns null.
	 */
	public Map<String, List<IENODOStream>> CommitUpload(DFACommitRequest request) throws JsonProcessingException {
		_log.debug("enter CommitUpload for xx files");
		JsonObject DFAAnswer;

		String strServiceURL = _restServiceManager.getServiceUrl("derivedformataccess");
		if (strServiceURL == null || strServiceURL.isEmpty()) {
			_log.error(noDFAURL);
			return null;
		}

		ObjectMapper mapper = new ObjectMapper();

		String jsonString = mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL).writeValueAsString(request);
		_log.debug("Payload String : {}", jsonString);

		strServiceURL = _restServiceManager.getProxyUrl(strServiceURL, commitPath);
		_log.debug("DFA URL = {}", strServiceURL);

		HttpPost query = _restServiceManager.createPostServiceRequest(strServiceURL);
		query.setHeader("Content-Type",ContentType.APPLICATION_JSON.toString());
		query.setEntity(new StringEntity(jsonString, ContentType.APPLICATION_JSON));

		DFAAnswer = _restServiceManager.JsonExecute(query);
		_log.debug("DFAAnswer : {}", DFAAnswer);

		Map<String, List<IENODOStream>> response = decodeUploadCommitAnswer(DFAAnswer);
		_log.debug("response : {}", response);
		return response;
	}

	/**
	 * @param dfaAnswer
	 * @return a Map of the created and updated Streams, keyed by referenced object id
	 * <p>
	 * JSON format example:
	 * { status: STRING, message: STRING, created: [ { referencedObject : {id: STRING, ...}, dof_id: INT, filename: STRING }, ...]. updated: [...], notupdated: [...] }
	 */
	private Map<String, List<IENODOStream>> decodeUploadCommitAnswer(JsonObject dfaAnswer) {
		// The answer must carry a numeric status, because getInt throws when the key is absent or
		// is not a number.
		int code = dfaAnswer.getInt(status);
		_log.debug("enter DecodeUploadCommitAnswer : status={}", code);

		if (code >= 200 && code <= 299) {
			// Created and updated sections are merged, and an updated entry replaces a created one
			// with the same referenced object id. The notupdated section is decoded only for the
			// count in the log.
			Map<String, List<IENODOStream>> dfaListCreated = decodeDFACommitList(dfaAnswer, created);
			int nbCreated = dfaListCreated.size();
			Map<String, List<IENODOStream>> dfaListUpdated = decodeDFACommitList(dfaAnswer, updated);
			int nbUpdated = dfaListUpdated.size();
			Map<String, List<IENODOStream>> dfaListNotUpdated = decodeDFACommitList(dfaAnswer, notupdated);
			int nbNotUpdated = dfaListNotUpdated.size();
			_log.debug("DFA commit : {} created and {} updated; and {} NOT updated", nbCreated, nbUpdated, nbNotUpdated);
			dfaListCreated.putAll(dfaListUpdated);
			return dfaListCreated;
		}

		_log.error("DFA returned an error: {}", dfaAnswer.getString(message));
		// An error status yields an empty map, not null.
		return new HashMap<>(0);
	}

	/**
	 * Builds a one-stream list for each entry of the named section, keyed by referenced object id.
	 * A missing section yields an empty map, and entries without a usable id are skipped.
	 */
	private Map<String, List<IENODOStream>> decodeDFACommitList(JsonObject dfaAnswer, String sectionName) {
		JsonArray jsList = dfaAnswer.getJsonArray(sectionName);
		int nbObjs = (jsList != null) ? jsList.size() : 0;
		Map<String, List<IENODOStream>> response = new HashMap<>(nbObjs);
		if (jsList == null) {
			_log.error("key {} not found in dFA answer", sectionName);
			return response;
		}
		for (int i = 0; i < nbObjs; i++) {
			JsonObject curObj = jsList.getJsonObject(i);
			JsonObject curRefObj = curObj.getJsonObject("referencedObject");

			if (curRefObj == null) {
				_log.warn("Skip 1 result without referencedobject");
				continue;
			}
			// Falls back to identifier when id is absent or empty.
			String refId = curRefObj.getString("id", null);
			if (refId == null || refId.isEmpty()) {
				refId = curRefObj.getString("identifier", null);
			}
			if (refId == null || refId.isEmpty()) {
				_log.warn("Skip 1 referencedobject with NO Id");
				continue;
			}

			// dof_id must be a JSON number; its text is stored on the stream through setDOID.
			String dofid = String.valueOf(curObj.getInt("dof_id"));
			_log.debug("DO id = {}, DOF Id ={}", refId, dofid);
			IENODOStream stream = ENODOFactory.CreateENODOStream(refId);
			stream.setDOID(dofid);

			List<IENODOStream> streams = new ArrayList<>(1);
			streams.add(stream);
			// A later entry with the same id replaces the earlier one.
			response.put(refId, streams);
		}
		return response;
	}

	/**
	 * Verify if all DO can be managed by DFA e.g., if extension is in the Supported DFA Map
	 *
	 * @param iContext
	 * @param iListDOInputReps
	 * @return true if all DO are for DFA
	 * @throws Exception
	 */
	public boolean isForDFAService(Context iContext, List<ENODOInputReps> iListDOInputReps) throws Exception {
		// Returns true only for a cloud tenant where every representation has a registered file
		// whose format passes checkSupportbyDFA and a service URL is registered; the first failed
		// check returns false. An empty representation list reaches only the tenant and URL
		// checks.
		_log.debug("Inside isForDFAService with {} inputs", iListDOInputReps.size());
		if (iContext == null) {
			_log.debug("null context !!??");
			return false;
		}

		String tenant = iContext.getTenant();
		// No Tenant (On Premise context) and "On Premise" Specific Tenant !!??
		if (null == tenant || tenant.isEmpty() || tenant.equalsIgnoreCase(
				"ONPREMISE")) {
			_log.debug("Tenant not found ({}), not Cloud", tenant);
			return false;
		}

		//Check that every format is supported by DFA for the related type of document
		//If one is missing, return false
		for (ENODOInputReps iRep : iListDOInputReps) {

			String type = iRep.getType();
			String sourceFormat = iRep.getSource();
			HashMap<String, String> mapFormatFilename = iRep.getMapformatToFilename();

			//Retrieving latest file Name
			if (mapFormatFilename != null && !mapFormatFilename.isEmpty()) {
				//It means that the file is registered in 3DSpace
				String iDestinationformat = null;
				// Keeps whichever key the map iterates last; with a single entry, that is its one
				// format.
				for (String keySet : mapFormatFilename.keySet()) {
					iDestinationformat = keySet;
				}
				String iSource = iRep.getCadOrigin();
				// The arguments are passed in the order type, source format, target format, CAD
				// origin.
				if (!checkSupportbyDFA(type, sourceFormat, iDestinationformat, iSource)) {
					_log.debug("Source or target not supported by Conversion Admin");
					return false;
				}
			} else {
				_log.info("File not present in 3DSpace");
				return false;
			}
		}

		String strServiceURL = _restServiceManager.getServiceUrl("derivedformataccess");

		if (strServiceURL == null || strServiceURL.isEmpty()) {
			_log.debug("DFA URL not registered");
			return false;

		}
		return true;
	}

	/**
	 * Decides support from the type first, then the target format, then the CAD origin. The type
	 * comparisons are exact, while the format and origin comparisons ignore case. For example,
	 * type Part with target step gives true, and type Part with source and target CATPart gives
	 * true only for the origin checked below. A null target throws unless the type matched first.
	 */
	public static boolean checkSupportbyDFA(String iType, String iSource, String iDestinationformat, String iCadOrigin) throws Exception {
		_log.debug("checkSupportbyDFA : type {}, cadOrigin = {}, source = {}, target = {}", iType, iCadOrigin, iSource, iDestinationformat);

		//*****Condition 1: if the type is Document or Controlled Document  
		//return true
		if ("Document".equals(iType) || "CONTROLLED DOCUMENTS".equals(iType)) {
			return true;
		}

		//*****Condition 2: if the target format is ACIS - return true

		if (iDestinationformat.equalsIgnoreCase("ACIS")) {

			return true;
		}

		//*****Condition 3:  if the target format is STEP - return true

		if (iDestinationformat.equalsIgnoreCase("STEP")) {

			return true;
		}

		//*****Condition 4:  if the target format is cgrv5 - return true 

		if (iDestinationformat.equalsIgnoreCase("cgrv5")) {

			return true;
		}

		//*****Condition 5:  if the target format is PDF - return true 

		if (iDestinationformat.equalsIgnoreCase("PDF")) {

			return true;
		}

		//*****Condition 6:  if the target format is TIF or DXF or DWG - return true 

		if (iDestinationformat.equalsIgnoreCase("TIF") || iDestinationformat.equalsIgnoreCase("DXF") 
				|| iDestinationformat.equalsIgnoreCase("DWG")) {

			return true;
		}

		// ***** Condition 7: Check for CATPart to CATPart translation originated from 3DEXPERIENCE platform
		if (iCadOrigin.equalsIgnoreCase("3DEXPERIENCE")) {       

			// Only CATPart to CATPart passes for this origin; other pairs fall through to false.
			_log.debug("Value of cadorigin - {} - for 3DEXP connector ",iCadOrigin);


			if (iSource.equalsIgnoreCase("CATPart") && iDestinationformat.equalsIgnoreCase("CATPart"))  {

				_log.debug("cadorigin - {} - for 3DEXP connector, with source - {} - and target - {} ",iCadOrigin,iSource,iDestinationformat);
				return true;
			}


		}

		//If Condition fails, return false;
		return false;
	}

	/**
	 * Get type by Physical Id
	 *
	 * @param context
	 * @param sPhyId : List of Physical Ids
	 * @return Map <MapPhyId, MapType>
	 */
	private Map<String, String> ComputeInputBOAttributes(Context context, List<String> sPhyId) {
		// Queries the database once for the physical id, type and three interface flags of every
		// id, and maps each returned physical id to its type. The type is replaced by an interface
		// name when that interface is present.
		int nbRep = sPhyId.size();
		Map<String, String> mapPhyidToType = new HashMap<>(nbRep);

		String physId;
		String boType;
		String strIsWrapPackage;
		String strIsCBDBoard;
		String strIsPackageFootprint;

		try {
			_log.debug("ComputeInputBOAttributes Start for Model Identifier (Source BO) {}", sPhyId);
			StringList iPIds = new StringList(sPhyId);
			StringList selectStmtBoInput = new StringList(8);
			selectStmtBoInput.add("physicalid");
			selectStmtBoInput.add("type");
			selectStmtBoInput.add("interface[PLMPCBPackageWrap]");
			selectStmtBoInput.add("interface[CBDBoard]");
			selectStmtBoInput.add("interface[PLMPCBPackageFootprint]");
			BusinessObjectWithSelectList objectList = BusinessObject.getSelectBusinessObjectData(context, iPIds, selectStmtBoInput, false);
			// Results are read by input position, one per requested id.
			for (int i = 0; i < nbRep; i++) {
				BusinessObjectWithSelect bo = (BusinessObjectWithSelect) objectList.getElement(i);
				boType = bo.getSelectData("type");
				physId = bo.getSelectData("physicalid");
				strIsWrapPackage = bo.getSelectData("interface[PLMPCBPackageWrap]");
				strIsCBDBoard = bo.getSelectData("interface[CBDBoard]");
				strIsPackageFootprint = bo.getSelectData("interface[PLMPCBPackageFootprint]");
				/*- Tag PLMPCBPackageWrap if boolean "interface[PLMPCBPackageWrap]" is true
				 * - Tag CBDBoard if boolean "interface[CBDBoard]" is true
				 * - Tag PLMPCBPackageFootprint if boolean "interface[PLMPCBPackageFootprint]" is true
				 **/
				if ("true".equalsIgnoreCase(strIsWrapPackage)) {
					boType = "PLMPCBPackageWrap";
				} else if ("true".equalsIgnoreCase(strIsCBDBoard)) {
					boType = "CBDBoard";
				} else if ("true".equalsIgnoreCase(strIsPackageFootprint)) {
					boType = "PLMPCBPackageFootprint";
				}

				_log.debug("PhysId={}, Type={}", physId, boType);
				// The key is the physical id read back from the database, so duplicate input ids
				// collapse into one entry.
				mapPhyidToType.put(physId, boType);
			}

		} catch (Exception e) {
			// Errors are logged, and whatever was mapped before the failure is returned.
			_log.error("ENODODFAAccess: ERROR => Exception in computeInputBOAttributes", e);
		}

		_log.debug("ComputeInputBOAttributes Exit With MapPhyIDToType {}", mapPhyidToType);
		return mapPhyidToType;
	}

	/**
	 * Streams the file through MD5 in 1 KB chunks and returns the digest as 32 lowercase hex
	 * characters.
	 */
	private String createChecksum(String filePath) throws Exception {

		InputStream fis = new FileInputStream(filePath);

		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;

		do {
			// read returns -1 at the end of the file, which ends the loop, and a read of zero
			// bytes adds nothing.
			numRead = fis.read(buffer);
			if (numRead > 0) {
				complete.update(buffer, 0, numRead);
			}
		} while (numRead != -1);

		fis.close();
		byte[] bytes = complete.digest();

		// Convert the digest bytes to hexadecimal format
		StringBuilder sb = new StringBuilder(2 * bytes.length);
		for (byte b : bytes) {
			// b & 0xff turns a byte into 0 to 255, so the byte -1 prints as ff instead of a
			// sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}

		// return complete hash
		return sb.toString();
	}

	/**
	 * Builds the conversion specification from the input and hands it to the other overload.
	 * conversionParams is changed in place: a streamId entry with the target format is added
	 * first, then one entry for each streamattrs item.
	 */
	public String dfaCommit(JsonObject jsInput, List<Map<String, String>> sourceFormatParams, List<Map<String, String>> conversionParams, String sourceFormat, String sourceCEStamp, ReferencedObject refObj, FileInfo fileInfo, String receipt, List<String> corelationIds,String sourceFileLocation) throws Exception {

		_log.debug("dfaCommit starting");
		Map<String, String> streamParam = new HashMap<> (4);
		streamParam.put("key", "streamId");
		// The target format is read from jsInput's format key and reused as the streamId, the spec
		// format and the converter name suffix.
		streamParam.put("value", jsInput.getString(FORMAT));
		conversionParams.add(streamParam);

		JsonArray streamAttrs = jsInput.getJsonArray("streamattrs");
		if( streamAttrs != null ) {
			for (int i = 0; i < streamAttrs.size(); i++) {
				Map<String, String> curParam = new HashMap<> (2);
				JsonObject streamAttr = streamAttrs.getJsonObject(i);
				// Each stream attribute must carry name and val strings, which become the key and
				// value of a conversion parameter.
				curParam.put("key", streamAttr.getString("name"));
				curParam.put("value", streamAttr.getString("val"));
				conversionParams.add(curParam);
			}
		}

		ConversionSpecifications specs = new ConversionSpecifications();
		specs.setSourceFormatParams(sourceFormatParams);
		specs.setConversionParams(conversionParams);
		// Public access is what DecodeLocateAnswer maps to downloadable.
		specs.setAccess("public");
		// For source format STEP and target PDF, the name is "CAA stepTOPDF".
		specs.setConverterName("CAA " + sourceFormat.toLowerCase() + "TO" + jsInput.getString(FORMAT));
		specs.setSourceFormat(sourceFormat);
		specs.setFormat(jsInput.getString(FORMAT));
		// The spec id is generated last, after every other field of the spec has been set.
		specs.setCs_id(specs.generatecsid());

		SourceVersion sourceVersion = new SourceVersion();
		sourceVersion.setSourceCEStamp(sourceCEStamp);
		return dfaCommit(jsInput, specs, sourceVersion, refObj, fileInfo, receipt, corelationIds,sourceFileLocation);
	}

	/**
	 * Assembles the commit request: two receipts, one for the DO file taken from jsInput and one
	 * for the report file from the receipt argument, plus one target object. It then commits and
	 * returns the first referenced object id of the decoded answer.
	 */
	public String dfaCommit(JsonObject jsInput, ConversionSpecifications specs, SourceVersion sourceVersion, ReferencedObject refObj, FileInfo fileInfo, String receipt, List<String> corelationIds , String sourceFileLocation) throws Exception {
		DFACommitRequest request = new DFACommitRequest();
		request.setConversionSpecification(specs);
		try {
			Receipt doFileReceipt = new Receipt();
			doFileReceipt.setReceipt(jsInput.getString(RECEIPT));
			doFileReceipt.setReceiptforFile("doFile");
			doFileReceipt.setServiceName("derivedformataccess");
			// The correlation id is attached only when jsInput has the key spelled as in the
			// CORRELATIONID constant.
			if (jsInput.containsKey(CORRELATIONID)){
				List<String> corelationIDs = new ArrayList<>();
				corelationIDs.add(jsInput.getString(CORRELATIONID));
				doFileReceipt.setCorelationIDs(corelationIDs);
			}

			request.addReceipt(doFileReceipt);

			Receipt reportFileReceipt = new Receipt();
			reportFileReceipt.setReceipt(receipt);
			reportFileReceipt.setCorelationIDs(corelationIds);
			reportFileReceipt.setReceiptforFile("reportFile");
			reportFileReceipt.setServiceName("derivedformataccess");
			request.addReceipt(reportFileReceipt);

			TargetObject targetObj = new TargetObject();
			targetObj.setConversionStatus("OK");
			targetObj.setReferencedObject(refObj);
			FileInfo doFileInfo = new FileInfo();
			// The report file is set twice: first to doFileInfo, built from jsInput, which ends
			// up as the DO file, then to fileInfo carrying the source file's MD5.
			targetObj.setReportFile(doFileInfo);

			if (jsInput.containsKey(CORRELATIONID)){
				doFileInfo.setCorelationID(jsInput.getString(CORRELATIONID));
			}
			// The DO file's name, type and MD5 all come from jsInput, and getString throws if any
			// of them is absent.
			doFileInfo.setFilename(jsInput.getString(FILENAME));
			doFileInfo.setFiletype(jsInput.getString(FORMAT));
			doFileInfo.setMd5checksum(jsInput.getString(CHECKSUM));
			targetObj.setDoFile(doFileInfo);

			// The MD5 of the file at sourceFileLocation is stored on the caller's fileInfo, which
			// then becomes the report file.
			fileInfo.setMd5checksum(createChecksum(sourceFileLocation));
			targetObj.setReportFile(fileInfo);

			targetObj.setSourceVersion(sourceVersion);
			request.addDerivedoutputfiles(targetObj);
			Map<String, List<IENODOStream>> committed = CommitUpload(request);
			// The map is a HashMap, so when it has several entries, the id returned depends on map
			// order.
			String myId = committed.keySet().iterator().next();
			_log.debug("ID : {}", myId);
			return myId;
		} catch (JsonProcessingException e) {   
			// Serialization errors are printed and give an empty string, while other exceptions
			// are logged and rethrown.
			e.printStackTrace();
			return "";
		} catch (Exception e) {
			_log.error("Exception in add DerivedOutput ", e);
			throw e;
		}

	}


}
