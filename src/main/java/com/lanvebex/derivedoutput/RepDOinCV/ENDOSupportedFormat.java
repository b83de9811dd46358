/*
 * Returns a new, modifiable list of seven format names in fixed order on each call, with STEP and
 * its three AP variants listed separately.
 */
package com.lanvebex.derivedoutput.RepDOinCV;

import java.util.ArrayList;
import java.util.List;

public class ENDOSupportedFormat {

	public static List<String> GetSupportedFormats(){
		
		List<String> supportedFormats = new ArrayList<>(16);
		supportedFormats.add("ExactGeometry");
		supportedFormats.add("ACIS");		
		supportedFormats.add("STEP");
		supportedFormats.add("STEP_AP203");
		supportedFormats.add("STEP_AP214");		
		supportedFormats.add("STEP_AP242");
		supportedFormats.add("PDF");
		return supportedFormats;
	}
}
