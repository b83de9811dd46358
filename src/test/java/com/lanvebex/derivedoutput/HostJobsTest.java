/*
 * Exercises the host side alone, with a Context read from hostdata.json and no DFA URL property:
 * bulk lookup of a reference's files, host download tickets and their errors, DFA jobs that answer
 * null, DO naming rules and host lookups. The static helpers context and stream are shared with
 * DFAJobsTest and ConversionRulesTest.
 */
package com.lanvebex.derivedoutput;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvebex.derivedoutput.RepDOinCV.DerivedOuptutManagement;
import com.lanvebex.derivedoutput.RepDOinCV.RepWith1DO;
import com.lanvebex.derivedoutput.docommonservices.ENODOCommon;
import com.lanvebex.derivedoutput.dointerfaces.DownloadTicketData;
import com.lanvebex.derivedoutput.dointerfaces.ENODOFactory;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.lanvebex.platform.model.CommonWebException;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs on the DOs stored in the host, and host lookups; no DFA service is set.
 */
class HostJobsTest {

	/**
	 * Each call builds a new Context from the same host data file.
	 */
	static Context context() throws Exception {
		return new Context(Path.of("src/test/resources/hostdata.json"));
	}

	/**
	 * Only the rep id, file name and title are set. The ticket tests show such a stream is refused
	 * until setDownloadable(true) is called.
	 */
	static IENODOStream stream(String repId, String fileName, String title) {
		IENODOStream stream = ENODOFactory.CreateENODOStream(repId);
		stream.setFileName(fileName);
		stream.setTitle(title);
		return stream;
	}

	private Context context;
	private DerivedOuptutManagement management;
	private ENODOCommon common;

	@BeforeEach
	void setUp() throws Exception {
		context = context();
		management = new DerivedOuptutManagement(context);
		common = new ENODOCommon(context);
	}

	@Test
	void bulkLocateFindsTheFilesOfTheReferencesRepresentation() throws Exception {
		// REF-PART resolves to its rep REP-PART. A null format filter returns every host file in
		// host order, and host files have an empty DOF id and are downloadable.
		List<IENODOStream> streams = management.getDerivedOutputBulk(List.of("REF-PART"), null).get("REF-PART");
		assertEquals(List.of("bracket.stp", "bracket.pdf"), streams.stream().map(IENODOStream::getName).toList());
		assertEquals(List.of("STEP", "PDF"), streams.stream().map(IENODOStream::getFormat).toList());
		assertEquals("REP-PART", streams.get(0).getPhysicalId());
		assertTrue(streams.get(0).getDOFID().isEmpty() && streams.get(0).getDownloadable());

		List<IENODOStream> pdf = management.getDerivedOutputBulk(List.of("REF-PART"), List.of("PDF")).get("REF-PART");
		assertEquals(List.of("bracket.pdf"), pdf.stream().map(IENODOStream::getName).toList());
		// an assembly reference has no single rep: its own files, none here
		assertEquals(Map.of("REF-ASM", List.of()), management.getDerivedOutputBulk(List.of("REF-ASM"), null));
	}

	@Test
	void hostDownloadTicketNamesTheFilesAndIsUrlEncoded() throws Exception {
		List<IENODOStream> streams = management.getDerivedOutputBulk(List.of("REF-PART"), null).get("REF-PART");
		List<DownloadTicketData> tickets = management.getDerivedOutputTicket(streams);
		assertEquals(1, tickets.size());
		DownloadTicketData ticket = tickets.get(0);
		// A single ticket covers both files, with the rep id repeated once for each file.
		assertEquals(List.of("bracket.stp", "bracket.pdf"), ticket.getFilenames());
		assertEquals(List.of("REP-PART", "REP-PART"), ticket.getDoIds());
		assertEquals("http://127.0.0.1:8092/fcs/checkout", ticket.getTicketURL());
		// The ticket is URL-encoded, so a trailing "=" appears as %3D.
		assertTrue(ticket.getTicket().endsWith("%3D"), ticket.getTicket());
	}

	@Test
	void hostDownloadTicketRefusesUndownloadableAndUnknownFiles() throws Exception {
		IENODOStream refused = stream("REP-PART", "bracket.stp", "");
		CommonWebException e = assertThrows(CommonWebException.class, () -> management.getDerivedOutputTicket(List.of(refused)));
		// The two-argument CommonWebException puts the code before a colon, so the message starts
		// with 400 for a file that is not downloadable and with 500 for an unknown file.
		assertTrue(e.getMessage().startsWith("400"));

		IENODOStream missing = stream("REP-PART", "missing.stp", "");
		missing.setDownloadable(true);
		e = assertThrows(CommonWebException.class, () -> management.getDerivedOutputTicket(List.of(missing)));
		assertTrue(e.getMessage().startsWith("500"));
	}

	@Test
	void withoutDfaUrlTheDfaJobsAnswerNull() throws Exception {
		// Without the DFA URL, ticket, locate and delete all answer null instead of failing.
		assertNull(management.getCheckinTicket(1));
		assertNull(management.getAllDerivedOutput(List.of("REP-PART")));
		assertNull(management.deleteDOs(List.of()));
	}

	@Test
	void doTitleFollowsThePageRuleOrFallsBack() {
		assertEquals("Bracket_B.pdf", common.computeDOTitle("REP-PART", ".pdf"));
		// no Drawing line on the page: name of the representation itself
		assertEquals("Bracket drawing_drw-1001_C.dxf", common.computeDOTitle("REP-DRW", ".dxf"));
		// An unknown rep gives an empty title.
		assertEquals("", common.computeDOTitle("UNKNOWN", ".pdf"));
	}

	@Test
	void doNewNameFallbacks() {
		// For a drawing, part number and revision are joined with an underscore, and the extension
		// "_xml" is expected back as ".xml".
		assertEquals("P100_C.xml", common.getDOnewName(Map.of("type.kindof[Drawing]", "TRUE",
				ENODOCommon.attrEINPartNumber, "P100", "revision", "C"), "_xml"));
		assertEquals("Spec sheet.pdf", common.getDOnewName(Map.of("type.kindof[Document]", "TRUE",
				ENODOCommon.attrDocTitle, "Spec sheet"), ".pdf"));
		// The slash and colon in the V name become underscores, and the object name follows after
		// an underscore: a/b:c with n gives a_b_c_n.stp.
		assertEquals("a_b_c_n.stp", common.getDOnewName(Map.of("type.kindof[Drawing]", "TRUE",
				ENODOCommon.attrVName, "a/b:c", "name", "n"), ".stp"));
		String longName = common.getDOnewName(Map.of("type.kindof[Drawing]", "TRUE",
				ENODOCommon.attrVName, "x".repeat(300)), ".pdf");
		// A 300-character name is cut so the whole file name, extension included, is 254
		// characters long.
		assertEquals(254, longName.length());
	}

	@Test
	void titlesOfRepresentationStreams() {
		IENODOStream plain = stream("REP-PART", "bracket.stp", "");
		IENODOStream custom = stream("REP-PART", "bracket.pdf", "Custom.old");
		// Arrays.asList lets a null stream sit in the list; it is skipped. A custom title keeps
		// its base and takes the stream's extension, so Custom.old with bracket.pdf gives
		// Custom.pdf.
		common.UpdateRepWith1DOwithnewDOName(List.of(new RepWith1DO("REP-PART", Arrays.asList(plain, null, custom))));
		assertEquals("Bracket_B.stp", plain.getTitle());
		assertEquals("Custom.pdf", custom.getTitle());

		ENODOCommon names = new ENODOCommon(context, true);
		names.setFileExtension(List.of(stream("REP-PART", "bracket.v1.stp", ""), stream("REP-PART", "bracket.v2.stp", "")));
		// The names instance built with true gives one title per stream, taking the extension
		// after the last dot of each file name.
		assertEquals("[\"Bracket_B.stp\",\"Bracket_B.stp\"]", names.generateDOFileName().toString());
		// extensions that UpdateRepWith1DOwithnewDOName stored before name no stream
		common.setFileExtension(List.of(stream("REP-PART", "bracket.v1.stp", "")));
		assertEquals("[\"Bracket_B.stp\"]", common.generateDOFileName().toString());
	}

	@Test
	void hostLookups() {
		// A rep id maps to itself. In the next line, one reference without a single rep makes the
		// whole answer null.
		assertEquals(Map.of("REF-PART", "REP-PART", "REP-DRW", "REP-DRW"), common.getRepFromRef(List.of("REF-PART", "REP-DRW")));
		assertNull(common.getRepFromRef(List.of("REF-PART", "REF-ASM")));
		assertEquals("VPMReference", common.getOOTBType("Bracket_Part"));
		assertEquals("", common.getOOTBType("Unknown_Type"));
		assertEquals("vplm", common.getVaultName());
		assertTrue(ENODOCommon.isDownloadable("STEP"));
		// STEP counts as downloadable, while the AuthoringVisu stream does not.
		assertFalse(ENODOCommon.isDownloadable("AuthoringVisu"));
	}
}
