package com.lanvebex.derivedoutput.dointerfaces;

/**
 * One derived output (DO) file of a representation. A DO with DFA ids (DOID, DOFID) is stored in
 * the DFA service; with empty ones it is stored on the representation object in 3DSpace.
 */
public interface IENODOStream {

	/**
	 * @return the physical id of the representation (the DFA referenced object)
	 */
	String getPhysicalId();

	String getDOID();

	void setDOID(String doId);

	String getDOFID();

	void setDOFID(String dofId);

	String getFormat();

	void setFormat(String format);

	String getStreamId();

	void setStreamId(String streamId);

	/**
	 * @return the file name, as set by setFileName
	 */
	String getName();

	void setFileName(String fileName);

	String getTitle();

	void setTitle(String title);

	long getFilesize();

	void setFilesize(long filesize);

	/**
	 * @return the MD5 checksum, without the "{MD5}" tag
	 */
	String getChecksum();

	void setChecksum(String checksum);

	void setConverter(String converter);

	/**
	 * @return true when the DO was converted from the current source
	 */
	boolean getSynchroStatus();

	void setSynchroStatus(boolean synchroStatus);

	void setSynchroStamp(String synchroStamp);

	boolean getDeletable();

	void setDeletable(boolean deletable);

	boolean getDownloadable();

	void setDownloadable(boolean downloadable);

	void setExternal(boolean external);

	/**
	 * Keeps one conversion parameter of the DO
	 */
	void add_convertAttribute(String key, String value);
}
