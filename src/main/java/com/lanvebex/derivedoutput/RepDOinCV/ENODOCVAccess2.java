package com.lanvebex.derivedoutput.RepDOinCV;

import com.lanvebex.derivedoutput.docommonservices.ENODOCommon;
import com.lanvebex.derivedoutput.dointerfaces.ENODOFactory;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to the DOs stored on the representation objects in 3DSpace.
 */
public class ENODOCVAccess2 {

	private static final Logger _log = LoggerFactory.getLogger(ENODOCVAccess2.class);

	private ENODOCommon doCommon = null;

	public ENODOCVAccess2(Context context) {
		this.doCommon = new ENODOCommon(context);
	}

	/**
	 * Maps each input id to its representation id, as ENODOCommon.getRepFromRef does
	 * @throws MatrixException when an input has no single supported representation
	 */
	public Map<String, String> retrieveAllDOsfromIndex(List<String> iPhysicalIds) throws MatrixException {
		Map<String, String> refToRepMap = doCommon.getRepFromRef(iPhysicalIds);
		if (refToRepMap == null) {
			throw new MatrixException("No single representation found for " + iPhysicalIds);
		}
		return refToRepMap;
	}

	/**
	 * One DO stream per file stored on the representation, with empty DFA ids; empty for an
	 * unknown representation
	 */
	public List<IENODOStream> getRepDOs(String repId) {
		StringList selectClause = new StringList(List.of("format.file.name", "format.file.format"));
		BusinessObjectWithSelectList objectList = BusinessObject.getSelectBusinessObjectData(doCommon.getContext(),
				new StringList(List.of(repId)), selectClause, false);
		List<IENODOStream> listDOStreams = new ArrayList<>();
		StringList fileNames = (objectList.size() == 0) ? null : objectList.getElement(0).getSelectDataList("format.file.name");
		StringList fileFormats = (fileNames == null) ? null : objectList.getElement(0).getSelectDataList("format.file.format");
		for (int i = 0; fileNames != null && i < fileNames.size(); i++) {
			IENODOStream stream = ENODOFactory.CreateENODOStream(repId);
			stream.setFileName(fileNames.get(i));
			stream.setFormat(fileFormats.get(i));
			stream.setDownloadable(ENODOCommon.isDownloadable(fileFormats.get(i)));
			listDOStreams.add(stream);
		}
		_log.debug("getRepDOs {} : {}", repId, listDOStreams);
		return listDOStreams;
	}
}
