package com.lanvebex.dopojo;

/**
 * An uploaded file: name, type and MD5 checksum.
 */
public class FileInfo {

	private String corelationID;
	private String filename;
	private String filetype;
	private String md5checksum;

	/**
	 * @return the corelationID
	 */
	public String getCorelationID() {
		return corelationID;
	}

	/**
	 * @param corelationID the corelationID to set
	 */
	public void setCorelationID(String corelationID) {
		this.corelationID = corelationID;
	}

	/**
	 * @return the filename
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * @param filename the filename to set
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * @return the filetype
	 */
	public String getFiletype() {
		return filetype;
	}

	/**
	 * @param filetype the filetype to set
	 */
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	/**
	 * @return the md5checksum
	 */
	public String getMd5checksum() {
		return md5checksum;
	}

	/**
	 * @param md5checksum the md5checksum to set
	 */
	public void setMd5checksum(String md5checksum) {
		this.md5checksum = md5checksum;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "FileInfo [corelationID=" + corelationID + ", filename=" + filename + ", filetype=" + filetype
				+ ", md5checksum=" + md5checksum + "]";
	}
}
