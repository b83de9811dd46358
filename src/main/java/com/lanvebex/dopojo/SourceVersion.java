package com.lanvebex.dopojo;

/**
 * The version stamp of the source a derived output was converted from.
 */
public class SourceVersion {

	private String sourceCEStamp;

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

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "SourceVersion [sourceCEStamp=" + sourceCEStamp + "]";
	}
}
