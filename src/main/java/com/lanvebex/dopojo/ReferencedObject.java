package com.lanvebex.dopojo;

/**
 * The object a derived output was converted from, as DFA knows it.
 */
public class ReferencedObject {

	private String source;
	private String type;
	private String id;
	private String relativepath;

	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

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
	 * @return the relativepath
	 */
	public String getRelativepath() {
		return relativepath;
	}

	/**
	 * @param relativepath the relativepath to set
	 */
	public void setRelativepath(String relativepath) {
		this.relativepath = relativepath;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ReferencedObject [source=" + source + ", type=" + type + ", id=" + id
				+ ", relativepath=" + relativepath + "]";
	}
}
