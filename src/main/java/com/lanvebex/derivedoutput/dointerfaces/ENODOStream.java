/*
 * Holds one derived output as a mutable bean behind IENODOStream. The representation's physical id
 * is fixed when ENODOFactory creates it, and every other field is filled later by setters. String
 * fields start as empty strings, not null. A stream built by ENODOCVAccess2.getRepDOs sets only
 * the file name, format and downloadable flag, so it keeps empty DOID and DOFID. The example tells
 * 3DSpace DOs from DFA DOs by testing getDOFID().isEmpty().
 */
package com.lanvebex.derivedoutput.dointerfaces;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The derived output file, created by ENODOFactory.CreateENODOStream. String fields start empty.
 */
class ENODOStream implements IENODOStream {

	/**
	 * Final and set only by the constructor. ENODerivedOutputEntityManager puts this value into
	 * its DO id list when it asks for a checkout ticket.
	 */
	private final String physicalId;
	/**
	 * Stays empty until set. An empty DOID and DOFID mark a DO stored on the representation in
	 * 3DSpace, not in DFA.
	 */
	private String DOID = "";
	private String DOFID = "";
	private String format = "";
	private String streamId = "";
	private String name = "";
	private String title = "";
	/**
	 * The primitive fields default to 0 and false until their setters run.
	 */
	private long filesize;
	private String checksum = "";
	/**
	 * converter, synchroStamp and external have setters but no getters here, so they are read back
	 * only through toString.
	 */
	private String converter = "";
	private boolean synchroStatus;
	private String synchroStamp = "";
	private boolean deletable;
	private boolean downloadable;
	private boolean external;
	/**
	 * LinkedHashMap keeps the conversion parameters in insertion order, so toString lists them as
	 * they were added. A repeated key replaces its value but keeps its first position.
	 */
	private final Map<String, String> convertAttributes = new LinkedHashMap<>();

	ENODOStream(String physicalId) {
		this.physicalId = physicalId;
	}

	@Override
	public String getPhysicalId() {
		return physicalId;
	}

	@Override
	public String getDOID() {
		return DOID;
	}

	@Override
	public void setDOID(String doId) {
		this.DOID = doId;
	}

	@Override
	public String getDOFID() {
		return DOFID;
	}

	@Override
	public void setDOFID(String dofId) {
		this.DOFID = dofId;
	}

	@Override
	public String getFormat() {
		return format;
	}

	@Override
	public void setFormat(String format) {
		this.format = format;
	}

	@Override
	public String getStreamId() {
		return streamId;
	}

	@Override
	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Stores into name, so getName returns this file name.
	 */
	@Override
	public void setFileName(String fileName) {
		this.name = fileName;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public long getFilesize() {
		return filesize;
	}

	@Override
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	@Override
	public String getChecksum() {
		return checksum;
	}

	@Override
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	@Override
	public void setConverter(String converter) {
		this.converter = converter;
	}

	@Override
	public boolean getSynchroStatus() {
		return synchroStatus;
	}

	@Override
	public void setSynchroStatus(boolean synchroStatus) {
		this.synchroStatus = synchroStatus;
	}

	@Override
	public void setSynchroStamp(String synchroStamp) {
		this.synchroStamp = synchroStamp;
	}

	@Override
	public boolean getDeletable() {
		return deletable;
	}

	@Override
	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	@Override
	public boolean getDownloadable() {
		return downloadable;
	}

	@Override
	public void setDownloadable(boolean downloadable) {
		this.downloadable = downloadable;
	}

	@Override
	public void setExternal(boolean external) {
		this.external = external;
	}

	@Override
	public void add_convertAttribute(String key, String value) {
		convertAttributes.put(key, value);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ENODOStream [physicalId=" + physicalId + ", DOID=" + DOID + ", DOFID=" + DOFID + ", format=" + format
				+ ", streamId=" + streamId + ", name=" + name + ", title=" + title + ", filesize=" + filesize
				+ ", checksum=" + checksum + ", converter=" + converter + ", synchroStatus=" + synchroStatus
				+ ", synchroStamp=" + synchroStamp + ", deletable=" + deletable + ", downloadable=" + downloadable
				+ ", external=" + external + ", convertAttributes=" + convertAttributes + "]";
	}
}
