package com.lanvebex.dopojo;

import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import java.util.HashMap;
import java.util.List;

/**
 * A representation and its derived outputs, as given by the caller.
 */
public class ENODOInputReps {

	private String type;
	private String source;
	private String cadOrigin;
	private HashMap<String, String> mapformatToFilename;
	private List<IENODOStream> DOStreams;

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
	 * @return the cadOrigin
	 */
	public String getCadOrigin() {
		return cadOrigin;
	}

	/**
	 * @param cadOrigin the cadOrigin to set
	 */
	public void setCadOrigin(String cadOrigin) {
		this.cadOrigin = cadOrigin;
	}

	/**
	 * @return the mapformatToFilename
	 */
	public HashMap<String, String> getMapformatToFilename() {
		return mapformatToFilename;
	}

	/**
	 * @param mapformatToFilename the mapformatToFilename to set
	 */
	public void setMapformatToFilename(HashMap<String, String> mapformatToFilename) {
		this.mapformatToFilename = mapformatToFilename;
	}

	/**
	 * @return the DOStreams
	 */
	public List<IENODOStream> getDOStreams() {
		return DOStreams;
	}

	/**
	 * @param DOStreams the DOStreams to set
	 */
	public void setDOStreams(List<IENODOStream> DOStreams) {
		this.DOStreams = DOStreams;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ENODOInputReps [type=" + type + ", source=" + source + ", cadOrigin=" + cadOrigin
				+ ", mapformatToFilename=" + mapformatToFilename + ", DOStreams=" + DOStreams + "]";
	}
}
