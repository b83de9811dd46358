package com.lanvebex.dopojo;

/**
 * One derived output file of a derived output, joined by join_id to its conversion specification.
 */
public class DerivedOutputFormats {

	private String id;
	private String join_id;
	private String title;
	private LastOKConversionResult lastOKConversionResult;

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
	 * @return the join_id
	 */
	public String getJoin_id() {
		return join_id;
	}

	/**
	 * @param join_id the join_id to set
	 */
	public void setJoin_id(String join_id) {
		this.join_id = join_id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the lastOKConversionResult
	 */
	public LastOKConversionResult getLastOKConversionResult() {
		return lastOKConversionResult;
	}

	/**
	 * @param lastOKConversionResult the lastOKConversionResult to set
	 */
	public void setLastOKConversionResult(LastOKConversionResult lastOKConversionResult) {
		this.lastOKConversionResult = lastOKConversionResult;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "DerivedOutputFormats [id=" + id + ", join_id=" + join_id + ", title=" + title
				+ ", lastOKConversionResult=" + lastOKConversionResult + "]";
	}
}
