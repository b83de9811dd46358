package com.lanvebex.dopojo;

/**
 * One derived output file to commit: its referenced object, files and source version.
 */
public class TargetObject {

	private String conversionStatus;
	private ReferencedObject referencedObject;
	private FileInfo reportFile;
	private FileInfo doFile;
	private SourceVersion sourceVersion;

	/**
	 * @return the conversionStatus
	 */
	public String getConversionStatus() {
		return conversionStatus;
	}

	/**
	 * @param conversionStatus the conversionStatus to set
	 */
	public void setConversionStatus(String conversionStatus) {
		this.conversionStatus = conversionStatus;
	}

	/**
	 * @return the referencedObject
	 */
	public ReferencedObject getReferencedObject() {
		return referencedObject;
	}

	/**
	 * @param referencedObject the referencedObject to set
	 */
	public void setReferencedObject(ReferencedObject referencedObject) {
		this.referencedObject = referencedObject;
	}

	/**
	 * @return the reportFile
	 */
	public FileInfo getReportFile() {
		return reportFile;
	}

	/**
	 * @param reportFile the reportFile to set
	 */
	public void setReportFile(FileInfo reportFile) {
		this.reportFile = reportFile;
	}

	/**
	 * @return the doFile
	 */
	public FileInfo getDoFile() {
		return doFile;
	}

	/**
	 * @param doFile the doFile to set
	 */
	public void setDoFile(FileInfo doFile) {
		this.doFile = doFile;
	}

	/**
	 * @return the sourceVersion
	 */
	public SourceVersion getSourceVersion() {
		return sourceVersion;
	}

	/**
	 * @param sourceVersion the sourceVersion to set
	 */
	public void setSourceVersion(SourceVersion sourceVersion) {
		this.sourceVersion = sourceVersion;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "TargetObject [conversionStatus=" + conversionStatus + ", referencedObject=" + referencedObject
				+ ", reportFile=" + reportFile + ", doFile=" + doFile + ", sourceVersion=" + sourceVersion + "]";
	}
}
