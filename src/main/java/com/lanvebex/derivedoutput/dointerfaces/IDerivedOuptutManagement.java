package com.lanvebex.derivedoutput.dointerfaces;

import com.lanvebex.dopojo.ENODOInputReps;
import com.lanvebex.dopojo.FileInfo;
import com.lanvebex.dopojo.ReferencedObject;
import com.lanvebex.platform.model.CommonWebException;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.nio.file.AccessDeniedException;
import java.util.List;
import java.util.Map;

/**
 * The derived-output services: locate, commit, download-ticket and delete DOs of representations.
 */
public interface IDerivedOuptutManagement {

	/**
	 * Commits each uploaded stream of streamArray as a DO of referencedObject
	 * @return the referenced object's id
	 */
	String addDerivedOutput(ReferencedObject referencedObject, JsonArray streamArray, String sourceCEStamp, String format,
			FileInfo sourceFileInfo, String reportReceipt, List<String> corelationIds, String sourceFileLocation) throws Exception;

	/**
	 * @return one ticket per storage location of the DOs
	 */
	List<DownloadTicketData> getDerivedOutputTicket(List<IENODOStream> listDOStreams)
			throws CommonWebException, AccessDeniedException;

	/**
	 * @return the DOs of each input id (reference or representation), keyed by that id
	 */
	Map<String, List<IENODOStream>> getDerivedOutputBulk(List<String> iRepPhysicalIds, List<String> unifiedFormat)
			throws CommonWebException;

	List<IENODOStream> filterOnUnifiedFormat(List<IENODOStream> listStreams, String unifiedFormat);

	List<IENODOStream> filterOnUnifiedFormat(List<IENODOStream> listStreams, List<String> unifiedFormat);

	List<IENODOStream> filterOnRawFormats(List<IENODOStream> listStreams, List<String> rawFormats);

	/**
	 * @return the DOs stored in DFA for each representation, keyed by its id
	 */
	Map<String, List<IENODOStream>> getAllDerivedOutput(List<String> repPhysicalIds);

	/**
	 * @return the upload ticket for nbTickets files
	 */
	JsonObject getCheckinTicket(int nbTickets);

	/**
	 * @return the DFA answer of the delete, or null
	 */
	String deleteDOs(List<ENODOInputReps> listDOsToDelete) throws Exception;
}
