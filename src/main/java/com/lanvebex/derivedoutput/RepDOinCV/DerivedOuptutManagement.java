/*
 * Manages derived outputs (DOs) kept in two stores: DFA, for DOs that carry a DOFID, and 3DSpace,
 * for those that do not. addDerivedOutput commits each JSON stream to DFA with shared metadata.
 * getDerivedOutputTicket splits streams by store and gathers one download ticket per store.
 * getDerivedOutputBulk merges DOs found in DFA through a reference-to-rep mapping with those read
 * from 3DSpace, filters them by format, and can drop print streams. The three access objects set
 * by the constructors are shared by all methods, and the ticket and bulk methods return null when
 * one they need is missing.
 */
package com.lanvebex.derivedoutput.RepDOinCV;

import com.lanvebex.derivedoutput.docommonservices.ENODOCommon;
import com.lanvebex.derivedoutput.docommonservices.ENODODFAAccess;
import com.lanvebex.derivedoutput.dointerfaces.DownloadTicketData;
import com.lanvebex.derivedoutput.dointerfaces.ENODOFactory;
import com.lanvebex.derivedoutput.dointerfaces.IDerivedOuptutManagement;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.lanvebex.derivedoutput.dointerfaces.IENODerivedOutputEntityManager;
import com.lanvebex.dopojo.ENODOInputReps;
import com.lanvebex.dopojo.FileInfo;
import com.lanvebex.dopojo.ReferencedObject;
import com.lanvebex.platform.model.CommonWebException;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.nio.file.AccessDeniedException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DerivedOuptutManagement implements IDerivedOuptutManagement {

	private static final Logger _log = LoggerFactory.getLogger(DerivedOuptutManagement.class);
	
	/**
	 * DFA side: commits, download and upload tickets, DO lookup by rep and deletion.
	 */
	private ENODODFAAccess eNODODFAAccess = null;
	
	/**
	 * 3DSpace side: index mapping from reference to rep and the DO list of each rep.
	 */
	private ENODOCVAccess2 doCVAccess2 = null;

	/**
	 * Supplies the context for the entity manager call and the reference-to-rep mapping used by
	 * the bulk lookup.
	 */
	private ENODOCommon doCommon = null;
	
	public DerivedOuptutManagement(Context context) {
		this.eNODODFAAccess = new ENODODFAAccess(context);
		this.doCVAccess2 = new ENODOCVAccess2(context);
		this.doCommon = new ENODOCommon(context);
	}
	
	/**
	 * Nothing here rejects null arguments, so the ticket and bulk methods check each field before
	 * use.
	 */
	public DerivedOuptutManagement(ENODODFAAccess eNODODFAAccess,ENODOCVAccess2 doCVAccess2, ENODOCommon doCommon) {
		this.eNODODFAAccess = eNODODFAAccess;
		this.doCVAccess2 = doCVAccess2;
		this.doCommon = doCommon;
	}
	
	@Override
	public String addDerivedOutput(ReferencedObject referencedObject, JsonArray streamArray,String sourceCEStamp,String format,FileInfo sourceFileInfo,String reportReceipt,List<String> corelationIds,String sourceFileLocation)throws Exception {
		
		int nbStreams = streamArray.size();
		_log.debug("addDerivedOutput starting for {} DOs", nbStreams);
		// dynamic metadata: authoring stream and source type
		Map<String, String> streamIdParam = new HashMap<>(2);
		// One metadata list is built once and passed unchanged to every dfaCommit call, so all
		// streams get the same streamId and sourceType entries.
		List<Map<String, String>> listOfDynMetaData = new ArrayList<>();
		streamIdParam.put("key", "streamId");
		streamIdParam.put("value", "authoring");
		listOfDynMetaData.add(streamIdParam);
		
		Map<String, String> sourceTypeParam = new HashMap<>(2);
		sourceTypeParam.put("key", "sourceType");
		sourceTypeParam.put("value", format);
		listOfDynMetaData.add(sourceTypeParam);
		
		// An exception from dfaCommit ends the loop, so streams after the failing one are not
		// attempted.
		for (int i = 0; i < nbStreams; i++) {
			// conversion parameters of this stream alone: dfaCommit adds its streamId to them
			List<Map<String, String>> conversionParams = new ArrayList<>();
			JsonObject jsonStreamObject = streamArray.getJsonObject(i);
			eNODODFAAccess.dfaCommit(jsonStreamObject,listOfDynMetaData,conversionParams,format, sourceCEStamp,referencedObject,sourceFileInfo,reportReceipt,corelationIds,sourceFileLocation);
		}
		_log.debug("addDerivedOutput exiting");
		// The result is the referenced object's id, whatever the commits did; an empty stream
		// array commits nothing and still returns it.
		return referencedObject.getId();
	}

	/**
	 * call DFA and getDownloadTicket(listofIDOStreams)
	 */
	@Override
	public	List<DownloadTicketData> getDerivedOutputTicket(List<IENODOStream> listDOStreams) throws CommonWebException, AccessDeniedException {
		
		int nbDOs = listDOStreams.size();
		_log.debug("Enter getDerivedOutputTicket with {} DOs", nbDOs);
		_log.debug("DOs {}", listDOStreams);
		
		Instant start = Instant.now();
				
		// The input size is an upper bound for each list, since every DO lands in exactly one of
		// the two location lists.
		List<IENODOStream> doInDFA = new ArrayList<>(nbDOs);
		List<IENODOStream> doIn3DSpace = new ArrayList<>(nbDOs);
		List<DownloadTicketData> listDownloadTicketData = new ArrayList<>(nbDOs);
				
		//
		// Let's split per location, 3DSpace vs DFA
		//
		for (IENODOStream streamToDownload : listDOStreams) {
			String format = streamToDownload.getFormat();	// for logs
			_log.debug("Inside for loop: {}", format);
			// A null or empty DOFID routes the DO to 3DSpace; this is the same rule that
			// dispatchPerLocation applies.
			if ( (null == streamToDownload.getDOFID()) || streamToDownload.getDOFID().isEmpty() ) {
				//This DO is in 3DSpace
				_log.debug("this {} is for 3DSpace", format);
				doIn3DSpace.add(streamToDownload);
			} else {
				// This DO is in DFA
				_log.debug("this {} is for DFA", format);
				doInDFA.add(streamToDownload);
			}
			
		}
		
		//
		// Treat All DO in DFA
		//
		int nbDOinDFA = doInDFA.size();
		if (nbDOinDFA > 0 ) {
			_log.debug("Treat {} DOs in DFA", nbDOinDFA);
			DownloadTicketData downloadTicketDataFromDFA;
			List<String> doIds = new ArrayList<>(nbDOinDFA);
			// Returning null rather than an empty list means callers must handle null.
			if(eNODODFAAccess == null) {
					_log.error("eNODODFAAccess is empty or null");
				return null;
			}
			_log.debug("doInDFA before for loop {}",doInDFA);
			// All DFA DOs are sent in one call and come back as a single ticket.
			JsonObject jsonResult = eNODODFAAccess.getDownloadTicket(doInDFA,false);
			_log.debug("jsonResult: {}",jsonResult);
			if(jsonResult != null) {
				_log.debug("jsonResult.getValueType(): {} ",jsonResult.getValueType());
			}
			/*Get downloadTicketData from JsonObject*/
			if(jsonResult != null && jsonResult.getValueType() ==JsonValue.ValueType.OBJECT)
			{
				List<String> filenames = new ArrayList<>(8);
				// All four keys must be present; a partial answer is rejected instead of yielding
				// a ticket with missing parts.
				if (!jsonResult.containsKey("ticketURL") || !jsonResult.containsKey("ticket") || !jsonResult.containsKey("filenames") || !jsonResult.containsKey("doIds")) {
					_log.error("ticketURL or ticket or filenames or doid not found");
					throw new CommonWebException("ticketURL or ticket or filenames or doid not found");
				}
				
				JsonArray doIdsArray = jsonResult.getJsonArray("doIds");
				JsonArray filenamesArray = jsonResult.getJsonArray("filenames");
				_log.debug("jsonResult doid {} ",doIdsArray);
				_log.debug("jsonResult filenames {} ",filenamesArray);
				// The loop runs over filenames and reads doIds at the same index, so doIds must be
				// at least as long; for example filenames ["a.pdf","b.stp"] with doIds [12,34]
				// gives doIds ["12","34"].
				for(int i =0;i<filenamesArray.size();i++) {
					filenames.add(filenamesArray.getString(i));
					doIds.add(Integer.toString(doIdsArray.getInt(i)));
				}
				// One ticket and one URL cover every file of the DFA batch.
				downloadTicketDataFromDFA = new DownloadTicketData(jsonResult.getString("ticket"),jsonResult.getString("ticketURL"),doIds,filenames);
				
				_log.debug("downloadTicketDataFromDFA = {} ", downloadTicketDataFromDFA.toString());
				listDownloadTicketData.add(downloadTicketDataFromDFA);
			}
			_log.debug("Treat DFA end");
		} else { 
			_log.debug("no DO in DFA");
		}
		
		//
		// Treat All DO in 3DSpace
		//
		int nbDOin3DSpace = doIn3DSpace.size();
		if (nbDOin3DSpace > 0 ) {
			_log.debug("Treat {} DOs in 3DSpace, Calling getDerivedOutputTicket", nbDOin3DSpace);
			DownloadTicketData downloadTicketDataFrom3DSpace;
			// This check comes after the DFA step, so a DFA ticket already collected is discarded
			// when null is returned here.
			if(doCVAccess2 == null) {
				_log.error("doCVAccess2 is empty or null");
				return null;
			}
			downloadTicketDataFrom3DSpace = this.getDOEDownloadTicket(doIn3DSpace);
			_log.debug("downloadTicketDataFrom3DSpace = {} ", downloadTicketDataFrom3DSpace.toString());
			listDownloadTicketData.add(downloadTicketDataFrom3DSpace);
		} else { 
			_log.debug("no DO in 3DSpace");
		}
		_log.debug("finally, consolidated listDownloadTicketData contains {} tickets", listDownloadTicketData.size());		
		_log.debug("listDownloadTicketData : {}", listDownloadTicketData);
		// Return the LIST of DownloadTicketData
		Instant end = Instant.now();
		// The elapsed time covers both stores.
		long timeElapsed = Duration.between(start, end).toMillis();
		_log.info("getDerivedOutputTicket Elapsed Time : {} millisecs for {} objects", timeElapsed, nbDOs);
		// The list holds at most one DFA ticket and one 3DSpace ticket; an empty input gives an
		// empty list.
		return listDownloadTicketData;
	}

	/**
	 * Get the download ticket for the document object entities 
	 * @param listDOEntities  contain DO of the same rep
	 * @return the download ticket and file name
	 * @throws CommonWebException
	 */
		private DownloadTicketData getDOEDownloadTicket(List<IENODOStream> listDOEntities) throws CommonWebException {
			// Works in three ordered steps on one entity manager: register each DO, call the API
			// with the shared context, then build the ticket from the stored response. A failure
			// in the first step becomes a 400 error, and a failure in either later step becomes a
			// 500 error.
			_log.debug(" getDownloadTicket - enter for {} IENODOStreams",listDOEntities.size());
	
			DownloadTicketData downloadTicketData = null;
	
			//
			// Get the DO Manager
			//
			IENODerivedOutputEntityManager doEntityMgr = ENODOFactory.CreateENODerivedOutputEntityManager();
			//
			// From our input stream, build the list of entities for which
			// we need to get the download url. Get the URL in the response stream
			//
			try { 
				for (IENODOStream currentStream : listDOEntities) {
					doEntityMgr.addDOtoDownload(currentStream,false);
				}
			} catch (Exception exc) {
				_log.error(" ERROR: Exception - Can not read JSON Input Stream ",exc);
				throw new CommonWebException("400", "Can not read Input Stream");
			}
			//
			// Call the DO API
			//        
			try {
				doEntityMgr.getDerivedOutputTicket(doCommon.getContext());
			} catch (Exception exc) {
				_log.error(" ERROR: CommonWebException - Call to derived output entity API has failed ",exc);
				throw new CommonWebException("500", "Call to derived output entity API has failed");
			}

			//
			// Compute result
			//
			try {
				downloadTicketData = doEntityMgr.writeResponseDownloadTicket();	
			} catch (Exception exc) {
				_log.error("ERROR: Failed to encode ticket URL ", exc);
				throw new CommonWebException("500", "Failed to encode ticket URL");
			}
			_log.debug(" getDownloadTicket - exit");
	
			return downloadTicketData;
		}

	/**
	 * Keys of the result are the input physical ids. DFA results are looked up by rep and mapped
	 * back to their reference, then the 3DSpace DOs of each input are appended or stored. With
	 * remove_print_downloadable set, print streams are removed at the end.
	 */
	public Map<String, List<IENODOStream>> getDerivedOutputBulk(List<String> iRepPhysicalIds, List<String> unifiedFormat,boolean remove_print_downloadable) throws CommonWebException {
		int nbReps = iRepPhysicalIds.size();
		_log.debug("Calling getDerivedOutput_bulk with {} reps and formats={}", nbReps, unifiedFormat);
		_log.debug("iRepPhysicalIds {} ", iRepPhysicalIds);
		Instant start = Instant.now();
		
		Map<String, List<IENODOStream>> allDOs = new HashMap<>(nbReps);
		//Get all DOs from DFA
		if (!iRepPhysicalIds.isEmpty()) {
			_log.debug("Before Calling DFA");
			_log.debug("Inside if before calling eNODODFAAccess.RunGetDO");
			// Returns null, not an empty map, when an access object is missing.
			if (null == eNODODFAAccess || null == doCommon) {
				_log.debug("eNODODFAAccess is empty or null");
				return null;
			}
			Map<String, String> refToRepMap = doCommon.getRepFromRef(iRepPhysicalIds);
			// An assembly reference has no single rep: no id is mapped, as for the index below.
			if (refToRepMap == null) {
				refToRepMap = new HashMap<>();
			}
			_log.debug("Ref to Rep ma from DOMgt : {} ", refToRepMap);
			// Two references mapping to the same rep add that rep id twice.
			List<String> repIds = new ArrayList<>(refToRepMap.size());
			for (Map.Entry<String, String> entry : refToRepMap.entrySet()) {
				repIds.add(entry.getValue());
			}
			Map<String, List<IENODOStream>> allDOsDFA = eNODODFAAccess.RunGetDO(repIds, unifiedFormat, true);
			_log.debug("allDOs {} ", allDOsDFA);
			if(allDOsDFA != null && !allDOsDFA.isEmpty() ) {
			for (Map.Entry<String, List<IENODOStream>> listDOs : allDOsDFA.entrySet()) {
			    String repId = listDOs.getKey();
			    List<IENODOStream> listStreams = listDOs.getValue();
			    // Reverse lookup from rep to reference: only the first entry whose value matches
			    // gets the list, so if refs A and B both map to rep R, only one of them receives
			    // R's DFA DOs here.
			    for (Map.Entry<String, String> entry : refToRepMap.entrySet()) {
			    	String repIdFromMap = entry.getValue();
			    	if(repIdFromMap.equals(repId))
			    	{
			    		allDOs.put(entry.getKey(), listStreams);
			    		break;
			    	}
			    }
			}
			}
			_log.debug("Before Calling 3DSpace");
			Map<String, String> indexRefToRepMap = null;
			if(null == doCVAccess2) {
				_log.debug("doCVAccess2 is empty or null");
				return null;
			}
			// Any failure of the index lookup leaves an empty map, so every input id is then used
			// directly as its own rep id.
			try {
				//Get all DOs from 3DSpace
				indexRefToRepMap = doCVAccess2.retrieveAllDOsfromIndex(iRepPhysicalIds);
				_log.debug("refToRepMap {} ", indexRefToRepMap);
			}
			catch(Exception ex) {
				_log.debug("Exception ", ex);
				indexRefToRepMap = new HashMap<>();
			}
			//Iterate over all physicalids
			for (String inputPhysicalID: iRepPhysicalIds) {
				String repIdFromRefId = inputPhysicalID;
				// An input with no index entry is treated as a rep id itself.
				if(indexRefToRepMap.containsKey(inputPhysicalID)) {
					repIdFromRefId = indexRefToRepMap.get(inputPhysicalID);
				}
				_log.debug("inputPhysicalID {} repIdFromRefId {} ", inputPhysicalID, repIdFromRefId);
				List<IENODOStream> listDOStreams = doCVAccess2.getRepDOs(repIdFromRefId);
				
				_log.debug("listDOStreams {} ", listDOStreams);
				// A null format list means no filtering; otherwise each 3DSpace list is cut down
				// to the requested formats.
				if (null != unifiedFormat) {
					_log.debug("filter to keep only DO of format {}", unifiedFormat);
					listDOStreams = filterOnUnifiedFormat(listDOStreams, unifiedFormat);
				} else {
					_log.debug("no format filtering, keep all DO");
				}
				_log.debug("Filtered listDOStreams {} ", listDOStreams);
				// When DFA already supplied a list for this id, the 3DSpace DOs are appended to
				// that same list object; a null 3DSpace list leaves it unchanged.
				if(allDOs.get(inputPhysicalID) != null) {
					if(listDOStreams != null)
						allDOs.get(inputPhysicalID).addAll(listDOStreams);
				}else {
					// Without a DFA entry the 3DSpace list is stored as is, which may be null.
					allDOs.put(inputPhysicalID, listDOStreams);
				}
			}
		}
		Instant end = Instant.now();
		// The timing stops before the print filtering below.
		long timeElapsed = Duration.between(start, end).toMillis();  //in millis
		_log.info("getDerivedOutputBulk Elapsed Time (without Filter) : {} millisecs for {} objects", timeElapsed, nbReps);

		if (remove_print_downloadable) {
			// Passing false drops print streams that are not downloadable and keeps downloadable
			// ones.
			return filterOnDownloadableFormat(allDOs, false);
		}
		return allDOs;
	}
	
	/**
	 * This overload always applies the print removal.
	 */
	@Override
	public Map<String, List<IENODOStream>> getDerivedOutputBulk(List<String> iRepPhysicalIds, List<String> unifiedFormat) throws CommonWebException {
	
		return this.getDerivedOutputBulk(iRepPhysicalIds, unifiedFormat, true);
	}
	
	/**
	   * This removes print format streams, except downloadable ones when shouldFilterDownloadable is false
	   * @param allDOs Map of Stream List(that having the key as Physical ID)
	   * @param shouldFilterDownloadable input param
	   * @return the filtered map of stream list
	   */
	public static Map<String, List<IENODOStream>> filterOnDownloadableFormat(Map<String, List<IENODOStream>> allDOs, boolean shouldFilterDownloadable) {
		// Builds a new map with every input key kept, even when all of its streams are removed; a
		// null or empty map gives an empty map, and a null list becomes an empty list.
		int inputSize = (null == allDOs) ? 0 : allDOs.size();
	    Map<String, List<IENODOStream>> returnMap = new HashMap<>(inputSize);
	    if (inputSize > 0) {
	      for ( Map.Entry<String, List<IENODOStream>> listDOs : allDOs.entrySet()) {
	        String key = listDOs.getKey();
	        List<IENODOStream> listStreams = listDOs.getValue();
	        int nbStreams = (null != listStreams) ? listStreams.size() : 0;
	        List<IENODOStream> keptList = new ArrayList<>(nbStreams);
	        if (nbStreams > 0) {
	          for (IENODOStream current : listStreams) {
	        	// exclude DOs with format Print, unless downloadable and not filtering on downloadable
	            if (!(current.getDownloadable() && !shouldFilterDownloadable) && 
	            		"print".equalsIgnoreCase(current.getFormat()) 
	            		)  {
	               // true => exclude
	            } else {
	              keptList.add(current);	// false => keep
	            }
	          }
	        }
	        returnMap.put(key, keptList);
	      }
	    }
	    _log.debug("filterOnDownloadableFormat {} ", returnMap);
	    return returnMap;
	  }
	
	/**
	 * This function returns the filtered list in unifiedFormat
	 */
	@Override
	public List<IENODOStream> filterOnUnifiedFormat(List<IENODOStream> listStreams, String unifiedFormat) {
		// Unlike the list overload, which copies, this one returns the same list instance when
		// there is no format.
		_log.debug("filterOnUnifiedFormat with unifiedFormat={}", unifiedFormat);
		if (null == unifiedFormat || unifiedFormat.isEmpty()) {
			// There is NO filtering, return original list
			return listStreams;
		}
		return filterOnUnifiedFormat(listStreams, Arrays.asList(unifiedFormat));
	}
	
    /**
     * This function returns the filtered list in unifiedFormat
     * STEP and CATPart also keep the DOs whose stream starts with that name
     */
    @Override
	public	List<IENODOStream> filterOnUnifiedFormat(List<IENODOStream> listStreams, List<String> unifiedFormat) {
		int nbStreams = (null == listStreams) ? 0 : listStreams.size();
		_log.debug("filterOnUnifiedFormat Bulk on {} DOs with unifiedFormat={}", nbStreams, unifiedFormat);
		
		List<IENODOStream> keptList;
		
		// A copy is returned so callers can change it without touching the input.
		if (null == unifiedFormat) {
			// There is NO filtering, return original list
			keptList = new ArrayList<>(listStreams);
			return keptList;
		}
		
		// set initial size = best assumption
		keptList = new ArrayList<>(nbStreams);
		for (IENODOStream current : listStreams) {
			// Get the STREAM or FORMAT of the DO
			String currentStreamId = current.getStreamId();
			// An empty stream id falls back on the format name for matching.
			if (currentStreamId.isEmpty()){
				// no streamId, fall back on the format
				currentStreamId = current.getFormat();
			}
			if (unifiedFormat.contains(currentStreamId)) {
				// exactly the same, keep
				keptList.add(current);
			} else {
				// Prefix matching lets a request for "STEP" keep "STEP_AP242"; a stream id cannot
				// start with both prefixes, so a stream is added at most once. An empty format
				// list keeps nothing.
				if (unifiedFormat.contains("STEP") && currentStreamId.startsWith("STEP")) {
					keptList.add(current);
				} 
				if (unifiedFormat.contains("CATPart") && currentStreamId.startsWith("CATPart")) {
					keptList.add(current);
				}
			}
		}
		_log.debug("finally kept {} DOs in list", keptList.size());
		return keptList;
	}
	
	@Override
	public List<IENODOStream> filterOnRawFormats(List<IENODOStream> listStreams, List<String> rawFormats) {
		_log.debug("filterOnrawFormats with formatsToKeep={}", rawFormats);
		List<IENODOStream> keptList;
		if (null == rawFormats) {
			// There is NO filtering, return original list
			keptList = new ArrayList<>(listStreams);
			return keptList;
		}
		keptList = new ArrayList<>(listStreams.size());
		for (IENODOStream current : listStreams) {
			// Get the format of the DO
			if (rawFormats.contains(current.getFormat())) {
				keptList.add(current);
			}
		}		
		_log.debug("finally kept {} DOs in list", keptList.size());
		return keptList;
	}
	
	// Take a collection of DOs and split them per concerned StorageLocation
	public void dispatchPerLocation(List<IENODOStream> listDOStreams, List<IENODOStream> doIn3DSpace, List<IENODOStream> doInDFA) {
		
		int nbDOs = listDOStreams.size();
		_log.debug("dispatchPerLocation. enter with {} DOS",nbDOs);

		// Parse the collection of incoming DO
		for (IENODOStream streamToDownload : listDOStreams) {
			String format = streamToDownload.getFormat();	// for logs
			_log.debug("Inside for loop: {}", format);
			if ( (null == streamToDownload.getDOFID()) || streamToDownload.getDOFID().isEmpty() ) {
				//This DO is in 3DSpace
				_log.debug("this {} is for 3DSpace", format);
				doIn3DSpace.add(streamToDownload);
			} else {
				// This DO is in DFA
				_log.debug("this {} is for DFA", format);
				doInDFA.add(streamToDownload);
			}			
		}	
	}
	
	 
	 /**
	  * Rep ids go straight to DFA: no reference mapping, no 3DSpace lookup, no format or print
	  * filtering and no null check.
	  */
	 @Override
	public Map<String, List<IENODOStream>> getAllDerivedOutput(List<String> repPhysicalIds) {		
		// no format filter
		return eNODODFAAccess.RunGetDO(repPhysicalIds,null, true);		
	}

	@Override
	public JsonObject getCheckinTicket(int nbTickets) {
		return eNODODFAAccess.getUploadTicket(nbTickets);
	}

	@Override
	public String deleteDOs(List<ENODOInputReps> listDOsToDelete) throws Exception {
		return eNODODFAAccess.deleteDOs(listDOsToDelete,false);
	}
}
