package com.lanvebex.derivedoutput.docommonservices;

import java.util.List;

/**
 * Fixed lists of the derived-output services.
 */
public class ENODOWebServiceConstants {

	/**
	 * Stream ids that only serve display in 3DSpace and are never downloaded
	 */
	public static final List<String> NOTDownloadable = List.of("authoringvisu", "visualization");

	/**
	 * Upper-case names of the ECAD applications whose STEP files convert to linkable parts
	 */
	public static final List<String> ECADSupportingSTEPConversion2Linkable = List.of("ALTIUM", "CADENCE", "MENTOR",
			"ZUKEN");
}
