/*
 * Checks the static rule tables of ENODOCommon and ENODODFAAccess without any running service: the
 * default conversion parameters for a target format, source extension, stream, mode, application,
 * vendor and already set parameters, the converter and use-case predicates, the DFA support check
 * and the supported format list. Each case compares a whole expected map or a boolean, so any
 * default key that is added or dropped makes the case fail.
 */
package com.lanvebex.derivedoutput;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvebex.derivedoutput.RepDOinCV.ENDOSupportedFormat;
import com.lanvebex.derivedoutput.docommonservices.ENODOCommon;
import com.lanvebex.derivedoutput.docommonservices.ENODODFAAccess;
import com.lanvebex.dopojo.ENODOInputReps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ConversionRulesTest {

	/**
	 * Fixes the argument order of getDefaultConversionParameters: target format, source extension,
	 * stream, mode, application, vendor, and last the intermediate parameters already chosen.
	 */
	private static Map<String, String> params(String format, String ext, String stream, String mode, String app,
			String vendor, Map<String, String> intermediate) {
		return ENODOCommon.getDefaultConversionParameters(format, ext, stream, mode, app, vendor, intermediate);
	}

	@Test
	void exactGeometryDefaults() {
		assertEquals(Map.of("StreamFormat", "STEP", "AssemblyAsPart", "true", "Polyhedral", "false",
				"OMBCatBackTargetLevel", "CATIAV5R25"), params("ExactGeometry", "stp", "", "", "altium", "", Map.of()));
		assertEquals(Map.of("level", "CATIAV5R31", "streamquality", "AsResult", "phase", "Step0", "ColorSynchronization", "true"),
				params("ExactGeometry", "CATPart", "", "", "3DEXPERIENCE", "", Map.of("AdditionalFeatures", "")));
		// Polyhedral is already in the intermediate map here, and the expected defaults carry no
		// Polyhedral key. The next case has an empty map and expects Polyhedral true.
		assertEquals(Map.of("OMBCatBackTargetLevel", "CATIAV5R27", "3DAnnotations", "graphic"),
				params("ExactGeometry", "prt", "", "", "NX", "", Map.of("Polyhedral", "TRUE")));
		assertEquals(Map.of("Polyhedral", "true", "OMBCatBackTargetLevel", "CATIAV5R27"),
				params("ExactGeometry", "sdm", "", "", "SURPAC", "", Map.of()));
	}

	@Test
	void otherFormatDefaults() {
		assertEquals(Map.of("AcisVersion", "26"), params("ACIS", "stp", "", "", "CREO", "", Map.of()));
		assertEquals(Map.of("MultiSheetMode", "CURRENT"), params("DWG", "CATDrawing", "", "", "CATIA", "", Map.of()));
		// MultiSheetMode is already given here and the expected map is empty. The drawing case
		// above, which lacks it, expects CURRENT.
		assertEquals(Map.of(), params("DXF", "CATDrawing", "", "", "CATIA", "", Map.of("MultiSheetMode", "ALL")));
		assertEquals(Map.of("Scenario", "Exchange", "streamquality", "AsResult", "ColorSynchronization", "true"),
				params("CATPart", "CATPart", "", "", "3DEXPERIENCE", "", Map.of()));
		assertEquals(Map.of("V5Version", "V5R21"), params("CGR", "CATPart", "authoringvisu", "CGRV5", "CATIA", "", Map.of()));
	}

	@Test
	void vendorDefaults() {
		// Once a vendor is named, VENDOR_ID, StreamFormat and Extension are expected. StreamFormat
		// is the source extension in this case and the target format in the next one.
		assertEquals(Map.of("VENDOR_ID", "Elysium", "StreamFormat", "jt", "Extension", "xv2"),
				params("XVL", "jt", "", "linkable", "CATIA", "Elysium", Map.of()));
		assertEquals(Map.of("VENDOR_ID", "Elysium", "StreamFormat", "NX", "Extension", "prt"),
				params("NX", "jt", "", "export", "CATIA", "Elysium", Map.of()));
		// A vendor with a different name yields no defaults at all.
		assertEquals(Map.of(), params("PDF", "jt", "", "export", "CATIA", "OfficeDocumentConverter", Map.of()));
	}

	@Test
	void converterAndUseCasePredicates() {
		assertTrue(ENODOCommon.isForElysiumConverter("icad", ""));
		assertFalse(ENODOCommon.isForElysiumConverter("icad", "Elysium"));
		assertFalse(ENODOCommon.isForElysiumConverter("PDF", ""));
		// isInputSTEP accepts a STEP flavour in either argument and ignores case, as the lowercase
		// step in the next line shows.
		assertTrue(ENODOCommon.isInputSTEP("STPX", "PDF"));
		assertTrue(ENODOCommon.isInputSTEP("CATPart", "step"));
		assertFalse(ENODOCommon.isInputSTEP("CATPart", "PDF"));
		assertTrue(ENODOCommon.isImportUseCase("AuthoringVisu"));
		assertFalse(ENODOCommon.isImportUseCase("export"));
	}

	@Test
	void dfaSupportsDocumentsAndListedTargets() throws Exception {
		// A document type is accepted with null target and origin. For a part, a dwg target is
		// accepted with an empty origin, while a same-format target is accepted for one origin and
		// refused for another.
		assertTrue(ENODODFAAccess.checkSupportbyDFA("CONTROLLED DOCUMENTS", "docx", null, null));
		assertTrue(ENODODFAAccess.checkSupportbyDFA("VPMReference", "CATPart", "dwg", ""));
		assertTrue(ENODODFAAccess.checkSupportbyDFA("VPMReference", "CATPart", "CATPart", "3DEXPERIENCE"));
		assertFalse(ENODODFAAccess.checkSupportbyDFA("VPMReference", "CATPart", "CATPart", "NX"));
	}

	@Test
	void isForDFAServiceNeedsACloudTenantAndSupportedFiles() throws Exception {
		ENODODFAAccess dfa = new ENODODFAAccess(HostJobsTest.context());
		ENODOInputReps rep = new ENODOInputReps();
		rep.setType("VPMReference");
		rep.setSource("CATPart");
		rep.setCadOrigin("NX");
		// A null context gives false, and so does a rep that has no format-to-filename map.
		assertFalse(dfa.isForDFAService(null, List.of(rep)));
		assertFalse(dfa.isForDFAService(HostJobsTest.context(), List.of(rep)));
		rep.setMapformatToFilename(new HashMap<>(Map.of("CATPart", "bracket.CATPart")));
		// The only target is the same-format one that checkSupportbyDFA refuses for this origin,
		// and no DFA URL property is set in this class; the answer is expected to be false.
		assertFalse(dfa.isForDFAService(HostJobsTest.context(), List.of(rep)));
	}

	@Test
	void supportedFormats() {
		List<String> formats = ENDOSupportedFormat.GetSupportedFormats();
		assertEquals(List.of("ExactGeometry", "ACIS", "STEP", "STEP_AP203", "STEP_AP214", "STEP_AP242", "PDF"), formats);
		// After the returned list is cleared, the next call still returns seven entries, so each
		// call builds its own list.
		formats.clear();
		assertEquals(7, ENDOSupportedFormat.GetSupportedFormats().size());
	}
}
