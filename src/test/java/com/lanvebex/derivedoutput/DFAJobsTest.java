/*
 * Runs DerivedOuptutManagement and ENODODFAAccess against a DFAServer that each test starts
 * locally. setUp points the DFA URL property at that server and writes a source file to a temp
 * directory. commit uploads stream entries built by upload for the fixed rep REP-PART, and located
 * reads the stored streams back keyed by format. The tests then check check-in and download
 * tickets, recommits and sync status, bulk location together with host files, protected streams
 * and deletion. tearDown undoes the property so that other test classes see no DFA.
 */
package com.lanvebex.derivedoutput;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvebex.derivedoutput.RepDOinCV.DerivedOuptutManagement;
import com.lanvebex.derivedoutput.docommonservices.ENODODFAAccess;
import com.lanvebex.derivedoutput.dointerfaces.DownloadTicketData;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.lanvebex.dopojo.ConversionSpecifications;
import com.lanvebex.dopojo.ENODOInputReps;
import com.lanvebex.dopojo.FileInfo;
import com.lanvebex.dopojo.ReferencedObject;
import com.lanvebex.dopojo.SourceVersion;

import dfaservice.DFAServer;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs on the DOs stored in DFA, against the DFA stand-in of stubs/.
 */
class DFAJobsTest {

	private DFAServer server;
	private Context context;
	private DerivedOuptutManagement management;
	private ENODODFAAccess dfa;
	/**
	 * Path of the temp source file, passed as the last argument of each commit.
	 */
	private Path source;

	@BeforeEach
	void setUp(@TempDir Path dir) throws Exception {
		// Each test starts its own server and reads its URL back from getUrl instead of fixing a
		// port.
		server = DFAServer.start(0);
		// Points the code under test at this server. HostJobsTest expects the DFA jobs to answer
		// null when this property is absent.
		System.setProperty("derivedformataccess.url", server.getUrl());
		context = HostJobsTest.context();
		management = new DerivedOuptutManagement(context);
		dfa = new ENODODFAAccess(context);
		source = Files.writeString(dir.resolve("bracket.CATPart"), "source geometry");
	}

	@AfterEach
	void tearDown() {
		// The property is cleared after each test so that it does not leak into other classes run
		// in the same JVM, where HostJobsTest relies on its absence.
		System.clearProperty("derivedformataccess.url");
		server.stop();
	}

	/**
	 * Builds one stream entry of a commit: format, receipt "rcpt-" plus the file name, file name
	 * and checksum. The optional varargs give a single name and value placed as the only
	 * streamattrs entry, as with streamId visualization below. Only the first two varargs are
	 * read.
	 */
	private static JsonObject upload(String format, String filename, String checksum, String... streamattr) {
		var stream = Json.createObjectBuilder().add("format", format).add("receipt", "rcpt-" + filename)
				.add("filename", filename).add("checksum", checksum);
		if (streamattr.length > 0) {
			stream.add("streamattrs", Json.createArrayBuilder().add(Json.createObjectBuilder()
					.add("name", streamattr[0]).add("val", streamattr[1])));
		}
		return stream.build();
	}

	/**
	 * Commits the given streams for REP-PART, with stamp as the source version and the temp file
	 * as the source. Every call uses the same reference, so repeated calls update one DO. The rep
	 * id is expected back.
	 */
	private String commit(String stamp, JsonObject... streams) throws Exception {
		ReferencedObject ref = new ReferencedObject();
		ref.setSource("3DSpace");
		ref.setType("3DShape");
		ref.setId("REP-PART");
		ref.setRelativepath("");
		FileInfo sourceFile = new FileInfo();
		sourceFile.setFilename("bracket.CATPart");
		return management.addDerivedOutput(ref, Json.createArrayBuilder(List.of(streams)).build(), stamp, "CATPart",
				sourceFile, "rcpt-report", List.of("corel-1"), source.toString());
	}

	/**
	 * Keys the located streams by format, so a second stream of the same format would replace the
	 * first. Each test keeps one stream per format.
	 */
	private Map<String, IENODOStream> located() {
		Map<String, IENODOStream> byFormat = new HashMap<>();
		management.getAllDerivedOutput(List.of("REP-PART")).get("REP-PART").forEach(s -> byFormat.put(s.getFormat(), s));
		return byFormat;
	}

	@Test
	void uploadTicket() {
		JsonObject ticket = management.getCheckinTicket(2);
		assertFalse(ticket.getString("ticket").isEmpty());
		assertEquals(server.getUrl() + "/fcs/checkin", ticket.getString("ticketURL"));
		// Each request gives a new ticket string, and a file count of zero gives no ticket at all.
		assertNotEquals(ticket.getString("ticket"), management.getCheckinTicket(1).getString("ticket"));
		assertNull(management.getCheckinTicket(0));
	}

	@Test
	void committedStreamsAreLocated() throws Exception {
		assertEquals("REP-PART", commit("s1", upload("STEP", "bracket_dfa.stp", "aa11"), upload("PDF", "bracket_dfa.pdf", "bb22")));
		Map<String, IENODOStream> dos = located();
		assertEquals(2, dos.size());
		IENODOStream step = dos.get("STEP");
		assertEquals("bracket_dfa.stp", step.getName());
		assertEquals("aa11", step.getChecksum());
		assertEquals("STEP", step.getStreamId());
		assertTrue(step.getDownloadable() && step.getDeletable() && step.getSynchroStatus());
		// The streams of one commit share the DO id but each has its own DOF id. When no streamId
		// attribute is sent, the stream id is the format.
		assertEquals(step.getDOID(), dos.get("PDF").getDOID());
		assertNotEquals(step.getDOFID(), dos.get("PDF").getDOFID());
		// each stream is committed with its own streamId only: a ticket for STEP serves no PDF file
		assertEquals(List.of("bracket_dfa.stp"), management.getDerivedOutputTicket(List.of(step)).get(0).getFilenames());
	}

	@Test
	void recommitUpdatesTheFileAndOlderSourcesAreOutOfSync() throws Exception {
		commit("s1", upload("STEP", "bracket_dfa.stp", "aa11"));
		String dofId = located().get("STEP").getDOFID();
		commit("s2", upload("STEP", "bracket_v2.stp", "cc33"));
		commit("s3", upload("PDF", "bracket_dfa.pdf", "bb22"));
		Map<String, IENODOStream> dos = located();
		assertEquals(2, dos.size());
		// Recommitting STEP with stamp s2 keeps its DOF id and replaces the name and checksum.
		// After the PDF commit with s3, the STEP file made from the s2 source is expected out of
		// sync and the PDF in sync.
		assertEquals(dofId, dos.get("STEP").getDOFID());
		assertEquals("bracket_v2.stp", dos.get("STEP").getName());
		assertEquals("cc33", dos.get("STEP").getChecksum());
		assertFalse(dos.get("STEP").getSynchroStatus());
		assertTrue(dos.get("PDF").getSynchroStatus());
	}

	@Test
	void bulkLocateJoinsDfaAndHostDOsOfTheReference() throws Exception {
		commit("s1", upload("STEP", "bracket_dfa.stp", "aa11"), upload("PDF", "bracket_dfa.pdf", "bb22"));
		List<IENODOStream> dos = management.getDerivedOutputBulk(List.of("REF-PART"), List.of("STEP")).get("REF-PART");
		// The DFA file of the reference's rep comes before the host file, and only the DFA one
		// carries a DOF id.
		assertEquals(List.of("bracket_dfa.stp", "bracket.stp"), dos.stream().map(IENODOStream::getName).toList());
		assertFalse(dos.get(0).getDOFID().isEmpty());
		assertTrue(dos.get(1).getDOFID().isEmpty());
		// an AP filter is sent as format STEP with its streamId, which this STEP file lacks
		assertEquals(List.of(), management.getDerivedOutputBulk(List.of("REF-PART"), List.of("STEP_AP242")).get("REF-PART"));
	}

	@Test
	void protectedDOsOfControlledDocumentsStayLockedWithoutLicence() throws Exception {
		ConversionSpecifications specs = new ConversionSpecifications();
		specs.setFormat("PDF");
		specs.setSourceFormat("docx");
		specs.setConverterName("OfficeDocumentConverter");
		specs.setAccess("protected");
		specs.setConversionParams(List.of(Map.of("key", "streamId", "value", "PDF")));
		specs.setSourceFormatParams(List.of());
		// cs_id is generated only after the other fields of the specification are set.
		specs.setCs_id(specs.generatecsid());
		ReferencedObject doc = new ReferencedObject();
		doc.setType("CONTROLLED DOCUMENTS");
		doc.setId("REP-PART");
		// dfaCommit is called directly with a protected access setting. It is expected to return
		// the rep id and to store the PDF as not downloadable.
		assertEquals("REP-PART", dfa.dfaCommit(upload("PDF", "spec.pdf", "ee55"), specs, new SourceVersion(), doc,
				new FileInfo(), "rcpt-report", List.of(), source.toString()));
		IENODOStream pdf = located().get("PDF");
		assertEquals("spec.pdf", pdf.getName());
		assertFalse(pdf.getDownloadable());
	}

	@Test
	void downloadTicketForDfaStreams() throws Exception {
		commit("s1", upload("STEP", "bracket_dfa.stp", "aa11"), upload("PDF", "bracket_dfa.pdf", "bb22"));
		List<IENODOStream> dos = management.getAllDerivedOutput(List.of("REP-PART")).get("REP-PART");
		List<DownloadTicketData> tickets = management.getDerivedOutputTicket(dos);
		// One ticket covers both files of the DO and lists the DO id once for each file.
		assertEquals(1, tickets.size());
		DownloadTicketData ticket = tickets.get(0);
		assertFalse(ticket.getTicket().isEmpty());
		assertEquals(server.getUrl() + "/fcs/checkout", ticket.getTicketURL());
		assertEquals(List.of("bracket_dfa.pdf", "bracket_dfa.stp"), ticket.getFilenames().stream().sorted().toList());
		assertEquals(List.of(dos.get(0).getDOID(), dos.get(0).getDOID()), ticket.getDoIds());

		JsonArray displayNames = dfa.getDownloadTicket(dos, false).getJsonArray(ENODODFAAccess.DISPLAYFILENAMES);
		// Display names follow the title rule that HostJobsTest checks with computeDOTitle, each
		// with its own file's extension.
		assertEquals(List.of("Bracket_B.pdf", "Bracket_B.stp"), displayNames.getValuesAs(s -> s.toString().replace("\"", "")).stream().sorted().toList());

		// a rep with no DO in DFA adds nothing; a stream with neither format nor DOF id asks for no ticket
		IENODOStream noDO = HostJobsTest.stream("REP-DRW", "bracket.stp", "");
		noDO.setFormat("STEP");
		// noDO belongs to a rep with no DO in DFA, so only the real stream's file name is listed.
		assertEquals(List.of(dos.get(1).getName()), dfa.getDownloadTicket(List.of(dos.get(1), noDO), false).getJsonArray("filenames").getValuesAs(s -> s.toString().replace("\"", "")));
		// A stream that has neither a format nor a DOF id produces null rather than an empty
		// ticket.
		assertNull(dfa.getDownloadTicket(List.of(HostJobsTest.stream("REP-PART", "bracket.stp", "")), false));
	}

	@Test
	void displayOnlyStreamsAreNotDownloadable() throws Exception {
		commit("s1", upload("PDF", "bracket_visu.pdf", "dd44", "streamId", "visualization"));
		List<IENODOStream> dos = management.getAllDerivedOutput(List.of("REP-PART")).get("REP-PART");
		assertEquals("visualization", dos.get(0).getStreamId());
		// A visualization stream makes the whole ticket request fail, and the exception message is
		// the refused file name.
		AccessDeniedException e = assertThrows(AccessDeniedException.class, () -> management.getDerivedOutputTicket(dos));
		assertEquals("bracket_visu.pdf", e.getMessage());
	}

	@Test
	void deprecatedFileDownloadTicket() throws Exception {
		commit("s1", upload("STEP", "bracket_dfa.stp", "aa11"));
		IENODOStream step = located().get("STEP");
		// The older per-file call takes the rep id and DOF id and nests its answer under
		// data[0].dataelements. An id that was never committed gives null.
		JsonObject answer = dfa.getDownloadTicket("REP-PART", step.getDOFID());
		JsonObject elements = answer.getJsonArray("data").getJsonObject(0).getJsonObject("dataelements");
		assertEquals("bracket_dfa.stp", elements.getString("fileName"));
		assertFalse(elements.getString("ticket").isEmpty());
		assertNull(dfa.getDownloadTicket("REP-PART", "999"));
	}

	@Test
	void deletedDOsAreGone() throws Exception {
		commit("s1", upload("STEP", "bracket_dfa.stp", "aa11"), upload("PDF", "bracket_dfa.pdf", "bb22"));
		ENODOInputReps rep = new ENODOInputReps();
		IENODOStream noDO = HostJobsTest.stream("REP-DRW", "bracket.pdf", "");
		noDO.setFormat("PDF");
		// The rep carries the real PDF stream of DFA next to a stream whose rep has no DO there.
		rep.setDOStreams(List.of(located().get("PDF"), noDO));
		String answer = management.deleteDOs(List.of(rep));
		// DFA is expected to answer JSON with status 200, and afterwards only the STEP stream
		// remains. Repeating the same delete, with nothing left to remove, gives null.
		assertEquals(200, Json.createReader(new java.io.StringReader(answer)).readObject().getInt("status"));
		assertEquals(List.of("STEP"), List.copyOf(located().keySet()));
		assertNull(management.deleteDOs(List.of(rep)));
	}

	@Test
	void isForDFAServiceWhenEveryTargetIsSupported() throws Exception {
		ENODOInputReps rep = new ENODOInputReps();
		rep.setType("VPMReference");
		rep.setSource("CATPart");
		rep.setCadOrigin("NX");
		rep.setMapformatToFilename(new HashMap<>(Map.of("STEP", "bracket.stp")));
		// Here the DFA URL is set and the target is STEP, so the rep goes to DFA. In
		// ConversionRulesTest the same origin has only a same-format target and no URL, and it is
		// refused.
		assertTrue(dfa.isForDFAService(context, List.of(rep)));
	}
}
