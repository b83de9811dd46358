package example;

import com.lanvebex.derivedoutput.RepDOinCV.DerivedOuptutManagement;
import com.lanvebex.derivedoutput.dointerfaces.DownloadTicketData;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.lanvebex.dopojo.ENODOInputReps;
import com.lanvebex.dopojo.FileInfo;
import com.lanvebex.dopojo.ReferencedObject;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Calls the derived-output services as the host's web layer would: upload ticket, commit a converted
 * STEP file of the reference's representation, locate the reference's DOs, get their download
 * tickets, delete the committed DO. Argument: the folder of hostdata.json and bracket.CATPart.
 * Needs the DFA service (or its stand-in) at -Dderivedformataccess.url.
 */
public class DerivedOutputExample {

	public static void main(String[] args) throws Exception {
		Path folder = Path.of(args.length > 0 ? args[0] : ".");
		Context context = new Context(folder.resolve("hostdata.json"));
		DerivedOuptutManagement management = new DerivedOuptutManagement(context);

		JsonObject uploadTicket = management.getCheckinTicket(1);
		System.out.println("1. upload ticket: " + uploadTicket);

		// the converter uploaded bracket.stp with that ticket; commit it as a DO of the representation
		ReferencedObject rep = new ReferencedObject();
		rep.setSource("3DSpace");
		rep.setType("3DShape");
		rep.setId("REP-PART");
		rep.setRelativepath("");
		FileInfo sourceFile = new FileInfo();
		sourceFile.setFilename("bracket.CATPart");
		JsonArray streams = Json.createArrayBuilder().add(Json.createObjectBuilder().add("format", "STEP")
				.add("receipt", uploadTicket.getString("ticket")).add("filename", "bracket.stp")
				.add("checksum", "0f343b0931126a20f133d67c2b018a3b")).build();
		String committed = management.addDerivedOutput(rep, streams, "2026-12-17T10:00:00Z", "CATPart", sourceFile,
				"report-receipt", List.of(), folder.resolve("bracket.CATPart").toString());
		System.out.println("2. committed a STEP DO of " + committed);

		List<IENODOStream> dos = management.getDerivedOutputBulk(List.of("REF-PART"), null).get("REF-PART");
		System.out.println("3. DOs of REF-PART:");
		dos.forEach(s -> System.out.println("   " + (s.getDOFID().isEmpty() ? "host " : "DFA  ") + s.getName() + " ("
				+ s.getFormat() + ") DOID=" + s.getDOID() + " DOFID=" + s.getDOFID() + " checksum=" + s.getChecksum()));

		System.out.println("4. download tickets:");
		for (DownloadTicketData ticket : management.getDerivedOutputTicket(dos)) {
			System.out.println("   " + ticket);
		}

		List<IENODOStream> inHost = new ArrayList<>();
		List<IENODOStream> inDFA = new ArrayList<>();
		management.dispatchPerLocation(dos, inHost, inDFA);
		ENODOInputReps toDelete = new ENODOInputReps();
		toDelete.setDOStreams(inDFA);
		System.out.println("5. delete the DFA DOs: " + management.deleteDOs(List.of(toDelete)));
		System.out.println("   DOs of REF-PART now: " + management.getDerivedOutputBulk(List.of("REF-PART"), null)
				.get("REF-PART").stream().map(IENODOStream::getName).toList());
	}
}
