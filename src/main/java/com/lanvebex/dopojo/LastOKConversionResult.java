package com.lanvebex.dopojo;

/**
 * Holds no defaults, so every field is null until its setter is called.
 */
public class LastOKConversionResult {
	private String id; 
	private String sourcefileId;
	private String sourceCEStamp;
	private String sourceFileWatermarkStamp;
	/**
	 * Boxed Boolean with three states: true, false, or null when never set. Unboxing null into a
	 * boolean throws NullPointerException.
	 */
	private Boolean isSync;
	private DerivedOutputFile derivedOutputFile;
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the sourcefileId
	 */
	public String getSourcefileId() {
		return sourcefileId;
	}
	/**
	 * @param sourcefileId the sourcefileId to set
	 */
	public void setSourcefileId(String sourcefileId) {
		this.sourcefileId = sourcefileId;
	}
	/**
	 * @return the sourceCEStamp
	 */
	public String getSourceCEStamp() {
		return sourceCEStamp;
	}
	/**
	 * @param sourceCEStamp the sourceCEStamp to set
	 */
	public void setSourceCEStamp(String sourceCEStamp) {
		this.sourceCEStamp = sourceCEStamp;
	}
	/**
	 * @return the sourceFileWatermarkStamp
	 */
	public String getSourceFileWatermarkStamp() {
		return sourceFileWatermarkStamp;
	}
	/**
	 * @param sourceFileWatermarkStamp the sourceFileWatermarkStamp to set
	 */
	public void setSourceFileWatermarkStamp(String sourceFileWatermarkStamp) {
		this.sourceFileWatermarkStamp = sourceFileWatermarkStamp;
	}
	/**
	 * @return the isSync
	 */
	public Boolean getIsSync() {
		return isSync;
	}
	/**
	 * @param isSync the isSync to set
	 */
	public void setIsSync(Boolean isSync) {
		this.isSync = isSync;
	}
	/**
	 * @return the derivedOutputFile
	 */
	public DerivedOutputFile getDerivedOutputFile() {
		return derivedOutputFile;
	}
	/**
	 * @param derivedOutputFile the derivedOutputFile to set
	 */
	public void setDerivedOutputFile(DerivedOutputFile derivedOutputFile) {
		this.derivedOutputFile = derivedOutputFile;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints the nested derivedOutputFile through its own toString, and prints "null" for any
		// field never set.
		return "LastOKConversionResult [id=" + id + ", sourcefileId=" + sourcefileId + ", sourceCEStamp="
				+ sourceCEStamp + ", sourceFileWatermarkStamp=" + sourceFileWatermarkStamp + ", isSync=" + isSync
				+ ", derivedOutputFile=" + derivedOutputFile + "]";
	}
	
}
