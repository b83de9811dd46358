package com.lanvebex.derivedoutput.dointerfaces;

/**
 * Creates the derived-output objects behind their interfaces.
 */
public class ENODOFactory {

	/**
	 * @param physicalId the physical id of the representation the DO belongs to
	 */
	public static IENODOStream CreateENODOStream(String physicalId) {
		return new ENODOStream(physicalId);
	}

	public static IENODerivedOutputEntityManager CreateENODerivedOutputEntityManager() {
		return new ENODerivedOutputEntityManager();
	}
}
