/*
 * Names derived output files for representations, and builds default parameter maps for conversion
 * jobs. Streams are grouped per representation physical id in fileFormatRepMap and repDOStreamMap,
 * by setFileExtension or by the first pass of UpdateRepWith1DOwithnewDOName. The naming methods
 * then fetch representation and reference values with getRepresentationAttribute, using the
 * selectables from getSelectClauseForDONewName. getDOnewName turns those values into a name using
 * the title rules page cached in _doTitleRule, or built-in fallbacks. generateDOFileName reads the
 * stream maps, so setFileExtension must be called first or it returns an empty array; the static
 * helpers need no instance state.
 */
package com.lanvebex.derivedoutput.docommonservices;

import com.lanvebex.derivedoutput.RepDOinCV.RepWith1DO;
import com.lanvebex.derivedoutput.derivedoutputrules.utils.DerivedOutputNamingRule;
import com.lanvebex.derivedoutput.derivedoutputrules.utils.ENOGetDORules;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.lanvebex.enovia.e6wv3.foundation.FoundationException;
import com.lanvebex.enovia.e6wv3.foundation.db.ObjectUtil;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENODOCommon {

	private static final Logger _log = LoggerFactory.getLogger(ENODOCommon.class);
	public static final String attrVName = "attribute[PLMEntity.V_Name]";
	public static final String attrVUsage = "attribute[PLMEntity.V_usage]";
	public static final String attrDocTitle = "attribute[Title]";
	public static final String attrDescription = "attribute[PLMEntity.V_description]";
	/**
	 * Selectables that go through relationship[VPMRepInstance].from read values from the reference
	 * that instantiates the representation; getDOnewName uses them for part-like representations,
	 * while the plain attribute keys read the representation itself.
	 */
	public static final String attrEINPartNumber = "relationship[VPMRepInstance].from.attribute[EnterpriseExtension.V_PartNumber]";
	public static final String attrRefTitle = "relationship[VPMRepInstance].from.attribute[PLMEntity.V_Name]";
	public static final String attrRefName = "relationship[VPMRepInstance].from.name";
	public static final String attrRefRevision = "relationship[VPMRepInstance].from.revision";
	public static final String attrRefDescription = "relationship[VPMRepInstance].from.attribute[PLMEntity.V_description]";
	/**
	 * Matches reserved file-name characters and control characters in the 0x00-0x1F range;
	 * getDOnewName replaces each match with a single '_', so the name length does not change.
	 */
	private static final Pattern INVALID_FILE_NAME_CHARS = Pattern
			.compile("[<>\"\\\\/|:?*\\t\\n\\r\\f\\v\\x00-\\x1F]"); // characters not allowed in file names
	/**
	 * Session used by every database query in this class, for both page reads and attribute
	 * selects.
	 */
	protected Context _Context = null;
	/**
	 * Physical id to the list of extensions, each with its leading dot, seen for that
	 * representation; generateDOFileName only uses the key set as the ids to query.
	 */
	private Map<String, List<String>> fileFormatRepMap = new HashMap<>();
	/**
	 * Physical id to its output streams; this map drives how many names generateDOFileName
	 * produces for each representation.
	 */
	private Map<String, List<IENODOStream>> repDOStreamMap = new HashMap<>();
	/**
	 * Raw content of the title rules page; stays null while the page is missing or unreadable, so
	 * each later call queries again.
	 */
	private String _doTitleRule = null;

	/**
	 * Rules are not loaded here; the first call to getDOnewName loads them.
	 */
	public ENODOCommon(Context iContext) {
		_Context = iContext;
	}

	/**
	 * With loadDORules set, the page content is fetched and cached at construction.
	 */
	public ENODOCommon(Context iContext, boolean loadDORules) {
		_Context = iContext;

		if (loadDORules) {
			getDOTitlePageObject();
		}
	}

	public Context getContext() {
		return _Context;
	}

	/**
	 * get DO RULE from page
	 * DerivedOutputTitleRules
	 * 
	 * @return
	 */
	private String getDOTitlePageObject() {
		try {
			if (_doTitleRule == null) {
				// "list page" returns the page name when the page exists, so an exact name match
				// is the existence test.
				String mqlCommand = MqlUtil.mqlCommand(_Context, "list page $1", "DerivedOutputTitleRules");
				_log.debug("{}", mqlCommand);
				if (!"DerivedOutputTitleRules".equals(mqlCommand)) {
					_log.warn("getDOTitlePageObject - Page object for DO Title doesn't exist");
				} else {
					// Cached only on success; later calls return the cached content without
					// querying again.
					_doTitleRule = MQLCommand.exec(_Context, "print page $1 select content dump;",
							"DerivedOutputTitleRules");
				}
			}
			return _doTitleRule;
		} catch (MatrixException e) {
			_log.error("getDOTitlePageObject - Error while getting page object details");
			// A failed query returns null, which getDOnewName treats as no configured rules.
			return null;
		}
	}

	/**
	 * get selected attributes of a List of VPMReprrence physical id
	 * 
	 * @param iPhysicalids List of VPMRepresentation Physical Id
	 * @param iSelect      List of Selectables like attribute[Title] ,
	 *                     <relationship>[xxx].from... etc.
	 * @return Map of physicalid and with teh map of selected attributes
	 */
	Map<String, Map<String, String>> getRepresentationAttribute(List<String> iPhysicalids, StringList iSelect) {
		int selectSize = iSelect.size();
		int physicalidsize = iPhysicalids.size();
		_log.debug("getRepresentationAttribute : Physical ID : {} with {} attributes", iPhysicalids, selectSize);

		Map<String, Map<String, String>> outPut = new HashMap<>(physicalidsize);

		try {

			// The physical ids are passed directly as the object identifiers for one bulk select
			// call.
			StringList idSelect = new StringList(iPhysicalids);

			BusinessObjectWithSelectList objectList = BusinessObject.getSelectBusinessObjectData(_Context, idSelect,
					iSelect, false);

			for (int i = 0; i < objectList.size(); i++) {
				BusinessObjectWithSelect busSelect = (BusinessObjectWithSelect) objectList.getElement(i);
				Map<String, String> outAttr = new HashMap<>(selectSize);
				for (int k = 0; k < selectSize; k++) {
					String selectAttr = (String) iSelect.get(k);
					String selectdata = busSelect.getSelectData(selectAttr);
					// Selectables with no value are left out of the map, so callers test presence
					// with containsKey rather than checking for null values.
					if (selectdata != null) {
						_log.debug("Attribute Name : {} = {}", selectAttr, selectdata);
						outAttr.put(selectAttr, selectdata);
					}
				}
				// Results are keyed by the physicalid selectable, so the select list must contain
				// it; callers look up entries with the ids they passed in.
				String id = busSelect.getSelectData("physicalid");
				_log.debug("id={}; attrs={}", id, outAttr);
				outPut.put(id, outAttr);
			}
		} catch (Exception e) {
			// Any failure is logged and the map built so far is returned, so callers can get null
			// for some ids.
			_log.error("Error in getRepresentationAttribute", e);
		}

		return outPut;
	}

	/**
	 * this method return the attribute that needed to calculate DO new name
	 * Attr[Title]
	 * Attr[PLMEntity.description]
	 * either on the representation or on its instantiating reference
	 * 
	 * @return
	 */
	private StringList getSelectClauseForDONewName() {
		// Mixes the representation's own values, its instantiating reference's values and the
		// kindof flags that choose the naming branch in getDOnewName; the capacity is only an
		// initial size hint.
		StringList selectClause = new StringList(16);
		selectClause.add("physicalid");
		selectClause.add("attr-name");
		selectClause.add("type");
		selectClause.add("revision");
		selectClause.add("name");
		selectClause.add("current");
		selectClause.add(ENODOCommon.attrVName); // Attributes of Representation.
		selectClause.add(ENODOCommon.attrVUsage);
		selectClause.add(ENODOCommon.attrRefTitle); // Attributes of Parent / Instantiated Reference
		selectClause.add(ENODOCommon.attrRefName);
		selectClause.add(ENODOCommon.attrRefRevision);
		selectClause.add("type.kindof[Document]");
		selectClause.add("type.kindof[Drawing]");
		selectClause.add(ENODOCommon.attrDocTitle);
		selectClause.add(attrEINPartNumber);
		selectClause.add(ENODOCommon.attrDescription);
		selectClause.add(ENODOCommon.attrRefDescription);
		selectClause.add("description");
		_log.debug("Selectable List : {}", selectClause);

		return selectClause;
	}

	/*
	 * check the type of data based on the kindofAttribute
	 * and return the value "Part " or Document etc..
	 */
	private String getDataType(Map<String, String> attrValueList) {
		// The checks run in a fixed order, so a type that is kind of Document wins over a Drawing
		// flag or a part usage; anything unmatched yields "UnknownType".
		String type = null;

		if (attrValueList.containsKey("type.kindof[Document]")
				&& attrValueList.get("type.kindof[Document]").equalsIgnoreCase("TRUE")) {
			type = "Document";
		} else if (attrValueList.containsKey("type.kindof[DOCUMENTS]")
				&& attrValueList.get("type.kindof[DOCUMENTS]").equalsIgnoreCase("TRUE")) {
			type = "CONTROLLED DOCUMENTS";

		} else if (attrValueList.containsKey("type.kindof[Drawing]")
				&& attrValueList.get("type.kindof[Drawing]").equalsIgnoreCase("TRUE")) {
			type = "Drawing";

		} else if (attrValueList.containsKey(ENODOCommon.attrVUsage)
				&& (attrValueList.get(ENODOCommon.attrVUsage).equalsIgnoreCase("3DPart")
						|| attrValueList.get(ENODOCommon.attrVUsage).equalsIgnoreCase("3DShape")
						|| attrValueList.get(ENODOCommon.attrVUsage).equalsIgnoreCase("SIMShape")
						|| attrValueList.get(ENODOCommon.attrVUsage).equalsIgnoreCase("Internal3DShape"))) {
			type = "Part";
		} else {
			type = "UnknownType";
		}
		return type;

	}

	/**
	 * Joins the values named by the naming rule for the given type with the rule's separator; the
	 * V_Name selectable takes the Title value instead. A value absent from the map is appended as
	 * the text null.
	 */
	private StringBuilder getDONameFromTitleRule(String type, Map<String, String> attrValueList) {
		StringBuilder displayNameBuilder = new StringBuilder(512);
		// Types that are empty or "UnknownType" skip the rule lookup and give an empty builder.
		if (!type.isEmpty() && !"UnknownType".equalsIgnoreCase(type)) {

			try {
				DerivedOutputNamingRule titleRulesTypeRule = new ENOGetDORules().getderivedformatTitleRules(_Context,
						type);
				String separator = titleRulesTypeRule.getSeparator();
				for (String attrRule : titleRulesTypeRule.getAttributes()) {
					if (attrRule.equals(ENODOCommon.attrVName)) {

						displayNameBuilder.append(attrValueList.get(ENODOCommon.attrDocTitle));
					} else {

						displayNameBuilder.append(attrValueList.get(attrRule));
					}
					displayNameBuilder.append(separator);
				}

				// remove last separator
				displayNameBuilder.setLength(displayNameBuilder.length() - 1);
				_log.debug("displayNameBuilder: {}", displayNameBuilder.toString());

			} catch (MatrixException e) {
				// If the rule cannot be loaded, the builder is returned as built so far, which is
				// empty when the lookup itself failed.
				_log.debug("No titleRule for {}", type);
			}

		}

		return displayNameBuilder;
	}

	/**
	 * compute the DO new name
	 * from the title Rule, or from default attributes if no rule applies
	 * 
	 * @param iInputAttributeList : selected attributes of the representation and
	 *                            its reference
	 * @param fileExtension       : file extension
	 * @return new DO Name
	 */
	public String getDOnewName(Map<String, String> iInputAttributeList, String fileExtension) {

		_log.trace("getDOnewName - entering with extension {}, attributes {}", fileExtension, iInputAttributeList);
		StringBuilder displayNameBuilder = new StringBuilder(512);

		boolean isDOTitleNodeConfigured = false;

		// Loads and caches the page on first use; null or empty content skips all rule processing
		// and goes to the fallback below.
		String titleRulesPage = getDOTitlePageObject();
		_log.debug("titleRulesPage : {}", titleRulesPage);
		if (UIUtil.isNotNullAndNotEmpty(titleRulesPage)) {
			// Each page line is one rule, split on '|': field 1 is a comma-separated list of
			// selectables and field 2 is the separator. A line is chosen only by whether it
			// contains the words Document, Drawing or Part anywhere in the line.
			StringList titleRuleLines = FrameworkUtil.split(titleRulesPage, "\n");
			_log.debug("titleRuleLines : {}", titleRuleLines);
			for (Iterator i = titleRuleLines.iterator(); i.hasNext();) {
				String titleRuleLine = (String) i.next();
				_log.debug("titleRuleLine : {}", titleRuleLine);
				String attrList;
				String sep;
				// The branch depends on the input attributes, not the line, and is re-evaluated
				// for every line. Every matching line appends to the same builder, so two matching
				// lines produce two concatenated names.
				if (iInputAttributeList.containsKey("type.kindof[Document]")
						&& iInputAttributeList.get("type.kindof[Document]").equalsIgnoreCase("TRUE")) {
					if (titleRuleLine.contains("Document")) {
						isDOTitleNodeConfigured = true;
						attrList = (String) FrameworkUtil.split(titleRuleLine, "|").get(1);
						sep = (String) FrameworkUtil.split(titleRuleLine, "|").get(2);
						String[] attrs = attrList.split(",");
						for (String doTitleAttr : attrs) {
							// For documents, V_Name maps to the document Title and the description
							// attribute maps to the plain description selectable.
							if (doTitleAttr.equals(ENODOCommon.attrVName)) {
								displayNameBuilder.append(iInputAttributeList.get(ENODOCommon.attrDocTitle));
							} else if (doTitleAttr.equals(ENODOCommon.attrDescription)) {
								displayNameBuilder.append(iInputAttributeList.get("description"));
							} else {
								displayNameBuilder.append(iInputAttributeList.get(doTitleAttr));
							}
							displayNameBuilder.append(sep);
						}

						displayNameBuilder.setLength(displayNameBuilder.length() - 1);
					}
				} else if (iInputAttributeList.containsKey("type.kindof[Drawing]")
						&& iInputAttributeList.get("type.kindof[Drawing]").equalsIgnoreCase("TRUE")) {
					_log.debug("Content Type is Drawing.");
					if (titleRuleLine.contains("Drawing")) {
						isDOTitleNodeConfigured = true;
						attrList = (String) FrameworkUtil.split(titleRuleLine, "|").get(1);
						sep = (String) FrameworkUtil.split(titleRuleLine, "|").get(2);
						_log.debug("attributelist: {} , separator: {}", attrList, sep);

						String[] attrs = attrList.split(",");
						for (String doTitleAttr : attrs) {
							// Drawing rules use each selectable exactly as written, with no
							// remapping to reference values.
							displayNameBuilder.append(iInputAttributeList.get(doTitleAttr));
							displayNameBuilder.append(sep);
						}
						_log.debug("displayNameBuilder: {}", displayNameBuilder.toString());
						displayNameBuilder.setLength(displayNameBuilder.length() - 1);
					}

				} else if (iInputAttributeList.containsKey(ENODOCommon.attrVUsage)
						&& (iInputAttributeList.get(ENODOCommon.attrVUsage).equalsIgnoreCase("3DPart")
								|| iInputAttributeList.get(ENODOCommon.attrVUsage)
										.equalsIgnoreCase("3DShape")
								|| iInputAttributeList.get(ENODOCommon.attrVUsage)
										.equalsIgnoreCase("SIMShape")
								|| iInputAttributeList.get(ENODOCommon.attrVUsage)
										.equalsIgnoreCase("Internal3DShape"))) {
					if (titleRuleLine.contains("Part")) {
						_log.debug("content type is : {}", "part");
						isDOTitleNodeConfigured = true;
						attrList = (String) FrameworkUtil.split(titleRuleLine, "|").get(1);
						sep = (String) FrameworkUtil.split(titleRuleLine, "|").get(2);
						String[] attrs = attrList.split(",");
						for (String doTitleAttr : attrs) {
							_log.debug("{} : {}", doTitleAttr, iInputAttributeList.get(doTitleAttr));
							// For part usages, V_Name, name, revision and description map to the
							// instantiating reference. Example: rule
							// "Part|attribute[PLMEntity.V_Name],revision|_" with reference title
							// Bracket and revision A builds "Bracket_A_", which is trimmed to
							// "Bracket_A".
							if (doTitleAttr.equals(ENODOCommon.attrVName)) {
								displayNameBuilder.append(iInputAttributeList.get(ENODOCommon.attrRefTitle));
							} else if (doTitleAttr.equals("name")) {
								displayNameBuilder.append(iInputAttributeList.get(ENODOCommon.attrRefName));
							} else if (doTitleAttr.equals("revision")) {
								displayNameBuilder.append(iInputAttributeList.get(ENODOCommon.attrRefRevision));
							} else if (doTitleAttr.equals(ENODOCommon.attrDescription)) {
								_log.debug("Description is selected as rule");
								displayNameBuilder.append(iInputAttributeList.get(ENODOCommon.attrRefDescription));
							} else {
								displayNameBuilder.append(iInputAttributeList.get(doTitleAttr));
							}
							displayNameBuilder.append(sep);
						}
						// Removes one trailing separator character after each matched line, as in
						// the other branches.
						displayNameBuilder.setLength(displayNameBuilder.length() - 1);
					}
				} else {
					// Any other input also uses lines containing "Part", but reads the selectables
					// verbatim from the representation and splits with a regex-escaped pipe.
					if (titleRuleLine.contains("Part")) {
						isDOTitleNodeConfigured = true;
						attrList = titleRuleLine.split("\\|")[1];
						sep = titleRuleLine.split("\\|")[2];
						String[] attrs = attrList.split(",");
						for (String doTitleAttr : attrs) {
							_log.debug("{} ; {}", doTitleAttr, iInputAttributeList.get(doTitleAttr));
							displayNameBuilder.append(iInputAttributeList.get(doTitleAttr));
							displayNameBuilder.append(sep);
						}
						displayNameBuilder.setLength(displayNameBuilder.length() - 1);
					}
				}
			}
		}
		// The fallback runs when no line matched or matched lines produced nothing; values written
		// as the text null still count as non-empty.
		if (!isDOTitleNodeConfigured || displayNameBuilder.isEmpty()) {
			String partNumber = "";
			_log.debug("Titel Rules is not set...or lead to empty string");
			if (iInputAttributeList.containsKey(ENODOCommon.attrEINPartNumber)) {
				partNumber = iInputAttributeList.get(ENODOCommon.attrEINPartNumber);
			}
//			no title rule defined:
//			1. IF EIN is attached: EIN + REVISION, e.g. EIN_AA.<EXT>
//			2. IF input is a document: document title.<EXT> (REVISION IS NOT TAKEN INTO ACCOUNT.)
//			3. otherwise: title, name and revision of the reference or of the representation

			if (partNumber.trim().length() != 0) {
				_log.debug("EIN is present : {}", partNumber);
				displayNameBuilder.append(partNumber).append('_').append(iInputAttributeList.get("revision"));
			} else {
				// A document falls back to its Title alone, without the revision.
				if (iInputAttributeList.containsKey("type.kindof[Document]")
						&& iInputAttributeList.get("type.kindof[Document]").equalsIgnoreCase("TRUE")) {
					displayNameBuilder.append(iInputAttributeList.get(ENODOCommon.attrDocTitle));
				} else if (iInputAttributeList.containsKey(ENODOCommon.attrVUsage)
						&& (iInputAttributeList.get(ENODOCommon.attrVUsage).equalsIgnoreCase("3DPart")
								|| iInputAttributeList.get(ENODOCommon.attrVUsage)
										.equalsIgnoreCase("Internal3DShape"))) {
					// Each present value is added, and name and revision are always prefixed with
					// '_'; with only reference name P1 and revision B present the result is
					// "_P1_B".
					if (iInputAttributeList.containsKey(ENODOCommon.attrRefTitle)) {
						displayNameBuilder.append(iInputAttributeList.get(ENODOCommon.attrRefTitle));
					}
					if (iInputAttributeList.containsKey(ENODOCommon.attrRefName)) {
						displayNameBuilder.append('_').append(iInputAttributeList.get(ENODOCommon.attrRefName));
					}
					if (iInputAttributeList.containsKey(ENODOCommon.attrRefRevision)) {
						displayNameBuilder.append('_').append(iInputAttributeList.get(ENODOCommon.attrRefRevision));
					}

				} else {
					// Other inputs use the representation's own V_Name, name and revision, with
					// the same '_' prefixing as above.
					if (iInputAttributeList.containsKey(ENODOCommon.attrVName)) { // add Name
						displayNameBuilder.append(iInputAttributeList.get(ENODOCommon.attrVName));
					}
					if (iInputAttributeList.containsKey("name")) { // add Name
						displayNameBuilder.append('_').append(iInputAttributeList.get("name"));
					}
					if (iInputAttributeList.containsKey("revision")) { // add revision
						displayNameBuilder.append('_').append(iInputAttributeList.get("revision"));
					}
				}
			}


		}

		// remove possible not allowed characters in file name, replace them with '_'
		String finalDONameWithoutExt = INVALID_FILE_NAME_CHARS.matcher(displayNameBuilder).replaceAll("_");
		String finalDONewName;

		// Caps the base name at 250 characters before the extension is appended, so the extension
		// is never cut off.
		if (displayNameBuilder.length() > 250) {
			// perform trimming
			finalDONameWithoutExt = finalDONameWithoutExt.substring(0, 250);
		}
		if (fileExtension.startsWith("_")) { // an extension given as "_xml" becomes ".xml"
			fileExtension = "." + fileExtension.substring(1);
		}
		finalDONewName = finalDONameWithoutExt + fileExtension;
		_log.debug("getDOnewName  finalName: {}", finalDONewName);
		return finalDONewName;
	}

	public JsonArray generateDOFileName() {

		// Uses the same selectables as the other naming paths, so getDOnewName sees the same keys
		// here.
		StringList inSelect=getSelectClauseForDONewName();
		List<String> repPhysicalIds=new ArrayList<>();
		JsonArrayBuilder finalFileNames = Json.createArrayBuilder();

		// Only representations registered by setFileExtension or UpdateRepWith1DOwithnewDOName are
		// queried.
		repPhysicalIds.addAll(fileFormatRepMap.keySet());

		Map<String,Map<String,String>> returnAttrList=getRepresentationAttribute(repPhysicalIds, inSelect);

		// Iterates query results in hash order, so the flat array follows neither input order nor
		// stream order and carries no ids to map names back to streams.
		for(String repPhyId:returnAttrList.keySet()) {
			Map<String,String> attrs = returnAttrList.get(repPhyId);
			// getOrDefault covers ids present in fileFormatRepMap but without registered streams;
			// those ids add no names.
			for (int i = 0; i < repDOStreamMap.getOrDefault(repPhyId, new ArrayList<>()).size(); i++) {
				String streamFName = repDOStreamMap.get(repPhyId).get(i).getName();
				// The extension is taken from the last dot, including the dot, so each stream name
				// must contain a dot.
				String curextension = streamFName.substring(streamFName.lastIndexOf("."));
				String customTitle = repDOStreamMap.get(repPhyId).get(i).getTitle();

				if(customTitle != null && !customTitle.isEmpty()) {
					// A custom title is used exactly as given, without the extension handling done
					// in UpdateRepWith1DOwithnewDOName.
					finalFileNames.add(customTitle); 
				} else {

					finalFileNames.add(getDOnewName(attrs, curextension));
				}

			}
		}

		return finalFileNames.build();														  

	} 


	/*
	 * This method calculate the extension and store the data in fileFormatRepMap
	 */
	public void setFileExtension(List<IENODOStream> repDOStream) {
		// Calls accumulate into the same maps, so streams from earlier calls stay registered.
		for (IENODOStream curDOStream : repDOStream) {
			_log.debug("curDOStream: {}", curDOStream);

			String curRepName = curDOStream.getPhysicalId();

			if (!fileFormatRepMap.containsKey(curRepName)) {
				List<String> doStreamList = new ArrayList<>();
				fileFormatRepMap.put(curRepName, doStreamList);
			}

			List<String> conversionFileStreams = fileFormatRepMap.get(curRepName);

			String fileName = curDOStream.getName();
			// Keeps the text from the last dot, e.g. "part.stp" gives ".stp"; a name without a dot
			// fails here.
			String curDOExt = fileName.substring(fileName.lastIndexOf("."), fileName.length());
			// Each extension is kept once per representation.
			if (!conversionFileStreams.contains(curDOExt)) {
				conversionFileStreams.add(curDOExt);
			}

			repDOStreamMap.computeIfAbsent(curRepName, k -> new ArrayList<>());
			List<IENODOStream> outDOStreamList = repDOStreamMap.get(curRepName);
			// Duplicate detection relies on the stream's equals, so a stream passed twice is
			// stored once.
			if (!outDOStreamList.contains(curDOStream)) {
				outDOStreamList.add(curDOStream);
			}

		}
		_log.debug("fileFormatRepMap = {}", fileFormatRepMap);
		_log.trace("repDOStreamMap = {}", repDOStreamMap);

	}

	/**
	 * This function retrieve metadata of the representations and
	 * set the appropriate title to each output stream(at end if title does not
	 * contain extension )
	 * 
	 * @param iDOStreamList
	 */
	public void UpdateRepWith1DOwithnewDOName(List<RepWith1DO> iDOStreamList) {
		// This first pass appends extensions without removing duplicates. Both passes skip null streams.
		List<String> repPhysId = new ArrayList<>(iDOStreamList.size());
		// Ids are collected per input entry and may repeat if two entries share a representation.
		for (RepWith1DO curRep : iDOStreamList) {
			String repId = curRep.getRepId();
			repPhysId.add(repId);
			_log.debug("UpdateRepWith1DOwithnewDOName - setRepWith1DO: {} - {}", repId, curRep);
			for (IENODOStream s : curRep.getAllDOStreams()) {
				if (s != null) {
					String streamFName = s.getName();
					List<String> outDOStreamList = fileFormatRepMap.get(repId);
					if (outDOStreamList == null) {
						outDOStreamList = new ArrayList<>();
						fileFormatRepMap.put(repId, outDOStreamList);
					}
					// Unlike setFileExtension, extensions are appended here even when already
					// present.
					outDOStreamList.add(streamFName.substring(streamFName.lastIndexOf("."), streamFName.length()));
				}
			}
		}
		StringList selectClause = getSelectClauseForDONewName();
		// One bulk query serves all entries; the results are then looked up per representation id.
		Map<String, Map<String, String>> reptoAttrs = getRepresentationAttribute(repPhysId, selectClause);
		for (RepWith1DO curRep : iDOStreamList) {
			String repId = curRep.getRepId();
			Map<String, String> attrs = reptoAttrs.get(repId);
			for (IENODOStream s : curRep.getAllDOStreams()) {
				if (s == null) {
					continue;
				}
				String streamFName = s.getName();
				// The stream's own extension replaces any extension in a custom title below.
				String curextension = streamFName.substring(streamFName.lastIndexOf("."), streamFName.length());
				String customTitle = s.getTitle();
				_log.debug("Title : {} FileExtentiosn {}", customTitle, curextension);
				if (Objects.nonNull(customTitle) && customTitle.length() > 0) {
					// set the same input but append the file extension
					if (customTitle.lastIndexOf(".") > 0) {
						customTitle = customTitle.substring(0, customTitle.lastIndexOf("."));
					}
					_log.debug("Title set as : {}", customTitle + curextension);

					s.setTitle(customTitle + curextension);
					continue;
				}

				// Streams without a custom title get the rule-based or fallback name, which
				// already includes the extension.
				s.setTitle(getDOnewName(attrs, curextension));
			}
		}
	}

	/**
	 * some stream id are not downloadable
	 * define fixed list to be filtred
	 * 
	 * @param iStreamID
	 * @return
	 */
	public static boolean isDownloadable(String iStreamID) {
		_log.debug("Stream ID of DOs : {} ", iStreamID);
		// True unless the id equals an entry of ENODOWebServiceConstants.NOTDownloadable, ignoring
		// case.
		return !ENODOWebServiceConstants.NOTDownloadable.stream().anyMatch(iStreamID::equalsIgnoreCase);
	}

	/**
	 * get OOTB type of business Object.
	 * 
	 * @param iBusinessobject
	 * @return
	 */
	public String getOOTBType(String iBusinessobject) {
		try {
			// Returns the first entry of the list ObjectUtil.getParentTypes gives for the object;
			// a FoundationException yields an empty string instead.
			String businessType = (String) ObjectUtil.getParentTypes(_Context, iBusinessobject).get(0);
			_log.debug("OOTB Type of {} is {}", iBusinessobject, businessType);
			return businessType;
		} catch (FoundationException e) {
			_log.error("cant get OOTB Type of {} so return emty string", iBusinessobject);
			return "";
		}
	}

	/**
	 * Builds a fresh parameter map from the source extension, target format, stream, mode,
	 * application and vendor; outputIntermediateParameters is only read. Example: ExactGeometry
	 * for application NX, empty intermediate map and empty vendor gives Polyhedral=false,
	 * OMBCatBackTargetLevel=CATIAV5R25 and 3DAnnotations=graphic.
	 */
	public static Map<String, String> getDefaultConversionParameters(String iStreamFormat, String iFileExt,
			String iStream, String mode, String application, String vendorName,
			Map<String, String> outputIntermediateParameters) {
		Map<String, String> conversionParameters = new HashMap<>();
		if (isInputSTEP(iFileExt, iStream)) {
			// Only this check upper-cases the application; every other application test below is
			// case-sensitive.
			if (ENODOWebServiceConstants.ECADSupportingSTEPConversion2Linkable.contains(application.toUpperCase())) {
				conversionParameters.put("StreamFormat", "STEP");

				if (iStreamFormat.equalsIgnoreCase("ExactGeometry")
						|| iStreamFormat.equalsIgnoreCase("CGR")) {
					conversionParameters.put("AssemblyAsPart", "true");
				}
			}
			_log.debug("setDefaultConversionParameters - Source {}  (StreamFormat=STEP && AssemblyAsStream=true) on PLMDOJobKeyAttributes ",
					iFileExt);
		}

		// The format branches below are exclusive, so at most one of them adds its parameters.
		if (iStreamFormat.equalsIgnoreCase("ACIS")) {
			conversionParameters.put("AcisVersion", "26");
			_log.debug("setDefaultConversionParameters format {}  (acis version26) on PLMDOJobKeyAttributes ",
					iStreamFormat);
		} else if (iStreamFormat.equalsIgnoreCase("ExactGeometry")) {
			// For 3DEXPERIENCE the level depends only on whether AdditionalFeatures is present,
			// whatever its value.
			if (application.equals("3DEXPERIENCE")) {
				if (outputIntermediateParameters.containsKey("AdditionalFeatures"))
					conversionParameters.put("level", "CATIAV5R31");
				else
					conversionParameters.put("level", "CATIAV5R25");
				conversionParameters.put("streamquality", "AsResult");
				conversionParameters.put("phase", "Step0");
				conversionParameters.put("ColorSynchronization", "true");
			} else if (outputIntermediateParameters.containsKey("Polyhedral")
					&& outputIntermediateParameters.get("Polyhedral").equalsIgnoreCase("true")) {
				conversionParameters.put("OMBCatBackTargetLevel", "CATIAV5R27");
				_log.debug(
						"setDefaultConversionParameters mapConversionInputs {}  (set OMBCATBACKTARGETLEVEL to CATIAV5R27) ",
						outputIntermediateParameters);
			} else {
				conversionParameters.put("Polyhedral", "false");
				conversionParameters.put("OMBCatBackTargetLevel", "CATIAV5R25");
				_log.debug(
						"setDefaultConversionParameters for polyhedral false, mapConversionInputs are: {}  (set OMBCATBACKTARGETLEVEL to CATIAV5R25) ",
						outputIntermediateParameters);
			}
			if (application.equals("NX") || application.equals("CREO")
					|| application.equals("SOLIDWORKS")) {
				conversionParameters.put("3DAnnotations", "graphic");
				_log.debug("setDefaultConversionParameters format {}  (3DAnnotation3='graphic') on PLMDOJobKeyAttributes ",
						iStreamFormat);
			}

			// Runs after the branch above and overwrites its Polyhedral and target level values
			// for SURPAC SDM sources.
			if (application.equals("SURPAC") && iFileExt.equalsIgnoreCase("SDM")) {
				conversionParameters.put("Polyhedral", "true");
				conversionParameters.put("OMBCatBackTargetLevel", "CATIAV5R27");
				_log.debug(
						"FOR SURPAC SDM to ExactGeometry - set Default Parameters as Polyhedral=true, OMBCATBACKTARGETLEVEL=CATIAV5R27");
			}
		} else if (iStreamFormat.equalsIgnoreCase("DXF")
				|| iStreamFormat.equalsIgnoreCase("DWG")) {
			// by default generate only the active sheet for dwg dxf.
			if (!outputIntermediateParameters.containsKey("MultiSheetMode")) {
				conversionParameters.put("MultiSheetMode", "CURRENT");
				_log.debug(
						"setDefaultConversionParameters format {}  (Only_ActiveSheet=YES) on PLMDOJobKeyAttributes ",
						iStreamFormat);
			}

		} else if (application.equals("3DEXPERIENCE")
				&& iStreamFormat.equalsIgnoreCase("CATPart")) {
			conversionParameters.put("Scenario", "Exchange");
			conversionParameters.put("streamquality", "AsResult");
			conversionParameters.put("ColorSynchronization", "true");
		} else if (iStream.equals("authoringvisu")
				&& iStreamFormat.equalsIgnoreCase("CGR")
				&& mode.equalsIgnoreCase("cgrv5")) {
			conversionParameters.put("V5Version", "V5R21");
		}
		// Set VENDOR id if user select vendorName
		_log.debug("DO Job Converter Name = {}", vendorName);
		// Any vendor other than the three listed is treated as an external converter. Its
		// StreamFormat overwrites the STEP value set above; for example vendor VendorX, mode
		// linkable and source STP set StreamFormat to STP.
		if (!vendorName.isEmpty() && !vendorName.equalsIgnoreCase("3DEXPERIENCE")
				&& !vendorName.equalsIgnoreCase("DassaultSystemes")
				&& !vendorName.equalsIgnoreCase("OfficeDocumentConverter")) {
			conversionParameters.put("VENDOR_ID", vendorName);
			_log.debug("setDefaultConversionParameters VENDOR_ID {} ", vendorName);
			conversionParameters.put("StreamFormat",
					isImportUseCase(mode) ? iFileExt : iStreamFormat);
			// set the extension for Elysium based on use cases,
			if (iStreamFormat.equalsIgnoreCase("XVL")
					|| iStreamFormat.equalsIgnoreCase("xv2")) {
				conversionParameters.put("Extension", "xv2");
			} else if (iStreamFormat.equalsIgnoreCase("NX")
					|| iStreamFormat.equalsIgnoreCase("CREO")) {
				conversionParameters.put("Extension", "prt");
			} else if (iStreamFormat.equalsIgnoreCase("iCAD")) {
				conversionParameters.put("Extension", "icd");
			}
		}
		return conversionParameters;
	}

	public static boolean isForElysiumConverter(String iStreamFormat, String vendorName) {
		// True only when no vendor is given and the target format is one of XVL, xv2, NX, CREO or
		// iCAD, compared ignoring case.
		return vendorName.isEmpty()
				&& (iStreamFormat.equalsIgnoreCase("XVL")
						|| iStreamFormat.equalsIgnoreCase("xv2")
						|| iStreamFormat.equalsIgnoreCase("NX")
						|| iStreamFormat.equalsIgnoreCase("CREO")
						|| iStreamFormat.equalsIgnoreCase("iCAD"));
	}

	public static boolean isInputSTEP(String iFileExt, String iStream) {
		// Matches the extension ignoring case, including the combined value "STEP,STP", or a
		// stream named STEP.
		return iFileExt.equalsIgnoreCase("STEP") ||
				iFileExt.equalsIgnoreCase("STP") ||
				iFileExt.equalsIgnoreCase("STPZ") ||
				iFileExt.equalsIgnoreCase("STPX") ||
				iFileExt.equalsIgnoreCase("STPXZ") ||
				iFileExt.equalsIgnoreCase("STEP,STP") ||
				iStream.equalsIgnoreCase("STEP");
	}

	public static boolean isImportUseCase(String mode) {
		// Linkable and authoringvisu modes count as import, which makes the vendor path use the
		// source extension as StreamFormat.
		return mode.equalsIgnoreCase("linkable") || mode.equalsIgnoreCase("authoringvisu");

	}

	public String getVaultName() {
		// Resolves the symbolic name vault_eServiceProduction to the actual vault name via the
		// schema properties.
		return PropertyUtil.getSchemaProperty(_Context, "vault_eServiceProduction");

	}

	/*
	 * This method would check input ref is rep or ref
	 * return mapforRef to Rep , if input is a single part
	 * return null, if input is assembly
	 */
	public Map<String, String> getRepFromRef(List<String> iPhysicalID) {
		// Returns input id to representation id; a representation maps to itself. If any reference
		// lacks exactly one supported representation, or any exception occurs, the whole call
		// returns null, discarding ids already resolved.
		_log.debug("getRepFromRef Start - iPhysicalID = {}", iPhysicalID);
		Map<String, String> idRepMap = new HashMap<>();
		try {
			StringList idSelect = new StringList();
			for (String s : iPhysicalID) {
				idSelect.add(s);
			}

			StringList selectClause = new StringList(16);
			selectClause.add("physicalid");
			selectClause.add("type.kindof[PLMCoreReference]");
			selectClause.add(ENODOCommon.attrVUsage);
			selectClause.add("relationship[VPMRepInstance].to.type");
			selectClause.add("relationship[VPMRepInstance].to.physicalid");
			selectClause.add("relationship[VPMRepInstance].to.attribute[PLMEntity.V_usage]");
			selectClause.add("type");

			BusinessObjectWithSelectList objectList = BusinessObject.getSelectBusinessObjectData(_Context, idSelect,
					selectClause, false);

			for (int i = 0; i < objectList.size(); i++) {
				BusinessObjectWithSelect busSelect = (BusinessObjectWithSelect) objectList.getElement(i);
				String inputIsRef = busSelect.getSelectData("type.kindof[PLMCoreReference]");
				String physicalIDRepForRender = null;
				String inputPhysicalId = busSelect.getSelectData("physicalid");
				_log.debug("inputIsRef: {}", inputIsRef);
				if (inputIsRef.equalsIgnoreCase("TRUE")) {
					String inputUsage = busSelect.getSelectData(ENODOCommon.attrVUsage);
					_log.debug("inputUsage: {}", inputUsage);

					StringList repTypes = busSelect.getSelectDataList("relationship[VPMRepInstance].to.type");
					StringList repPhysicalID = busSelect.getSelectDataList("relationship[VPMRepInstance].to.physicalid");
					StringList repVusage = busSelect
							.getSelectDataList("relationship[VPMRepInstance].to.attribute[PLMEntity.V_usage]");

					// A missing list counts as zero representations, which leads to the null
					// result below.
					int repCount = Objects.isNull(repPhysicalID) ? 0 : repPhysicalID.size();
					int supportedRepCount = 0;
					int supportedRepIndex = -1;
					_log.debug("Rep Instance Size = {}", repCount);
					_log.debug("Rep Usage retrieved = {}", repVusage);
					for (int nb = 0; nb < repCount; nb++) {
						// Assumes the three selected lists are aligned by index, one entry per
						// VPMRepInstance relationship.
						String repUsage = (String) repVusage.get(nb);
						String repType = (String) repTypes.get(nb);
						// The first 3DPart wins at once: the count is reset to 1 and the search
						// stops. Example: usages 3DShape then 3DPart select the 3DPart.
						if (repUsage.equalsIgnoreCase("3DPart")) {
							supportedRepCount = 1;
							supportedRepIndex = nb;
							break;
						} else if (repUsage.equalsIgnoreCase("SIMShape")
								|| repUsage.equalsIgnoreCase("3DShape")
								|| repUsage.equalsIgnoreCase("Internal3DShape")) {
							// count the numbers
							supportedRepIndex = nb;
							// Shape-like usages are counted; two of them without a 3DPart, e.g.
							// 3DShape and SIMShape, give a count of 2 and a null result.
							supportedRepCount++;
						} else if (repUsage.equalsIgnoreCase("DraftingRepresentation")) {
							// drafting representations are skipped without logging
						} else {
							_log.debug("Unsupported V_Usage {}, RepType {} found while navigation", repUsage, repType);
						}

					}
					if (supportedRepCount != 1) {
						_log.debug("Assembly / Not Supported Reference selected - {}", physicalIDRepForRender);
						return null;
					}

					// Example: usages DraftingRepresentation then 3DShape give count 1 and index
					// 1, so the 3DShape id is mapped.
					physicalIDRepForRender = (String) repPhysicalID.get(supportedRepIndex);
					_log.debug("Selected Representation {} / {}", inputPhysicalId, physicalIDRepForRender);
					_log.debug("Rep- physicalid: {} / {}", inputPhysicalId, physicalIDRepForRender);
					idRepMap.put(inputPhysicalId, physicalIDRepForRender);

				} else {
					// this is representation
					_log.debug("Input is Rep");
					_log.debug("Rep physicalid: {}", inputPhysicalId);
					idRepMap.put(inputPhysicalId, inputPhysicalId);

				}
			}

		} catch (Exception e) {
			_log.error("Exception in getRepFromRef", e);
			return null;
		}
		_log.debug("getRepFromRef End - Representation Type = {}", idRepMap);
		return idRepMap;
	}

	/*
	 * Compute the DO title of a representation
	 */
	public String computeDOTitle(String iRepPhysicalId, String ifileExtension) {
		// Fetches values for the single representation and names it with getDOnewName; any
		// exception, including one from a missing attribute map, is logged and the empty string
		// returned.
		_log.debug("computeDOTitle - {}", iRepPhysicalId);
		String finalDOTitle = "";
		try {
			StringList selectClause = getSelectClauseForDONewName();
			List<String> repPhysicalIds = new ArrayList<>(1);
			repPhysicalIds.add(iRepPhysicalId);
			Map<String, Map<String, String>> returnAttrList = getRepresentationAttribute(repPhysicalIds, selectClause);
			finalDOTitle = getDOnewName(returnAttrList.get(iRepPhysicalId), ifileExtension);

		} catch (Exception e) {
			_log.error(" ERROR => Exception in computeDOTitle", e);
		}

		return finalDOTitle;
	}
}
