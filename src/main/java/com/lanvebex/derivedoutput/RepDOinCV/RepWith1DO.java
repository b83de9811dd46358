package com.lanvebex.derivedoutput.RepDOinCV;

import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import java.util.List;

/**
 * A representation and its DO streams.
 */
public class RepWith1DO {

	private final String repId;
	private final List<IENODOStream> allDOStreams;

	public RepWith1DO(String repId, List<IENODOStream> allDOStreams) {
		this.repId = repId;
		this.allDOStreams = allDOStreams;
	}

	/**
	 * @return the repId
	 */
	public String getRepId() {
		return repId;
	}

	/**
	 * @return the allDOStreams
	 */
	public List<IENODOStream> getAllDOStreams() {
		return allDOStreams;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "RepWith1DO [repId=" + repId + ", allDOStreams=" + allDOStreams + "]";
	}
}
