/*
 * Tests the pure list filters of DerivedOuptutManagement, which need no host or DFA: filtering by
 * unified format or raw format, dropping Print streams, and splitting streams between host and DFA
 * by DOF id. All cases share four streams that differ in format, stream id and DOF id. Filters
 * keep the order of their input.
 */
package com.lanvebex.derivedoutput;

import static org.junit.jupiter.api.Assertions.*;

import com.lanvebex.derivedoutput.RepDOinCV.DerivedOuptutManagement;
import com.lanvebex.derivedoutput.dointerfaces.ENODOFactory;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FiltersTest {

	/**
	 * The filters use no context, so all three constructor arguments are null.
	 */
	private final DerivedOuptutManagement management = new DerivedOuptutManagement(null, null, null);

	private static IENODOStream stream(String format, String streamId, String dofId, boolean downloadable) {
		IENODOStream stream = ENODOFactory.CreateENODOStream("REP");
		stream.setFormat(format);
		stream.setStreamId(streamId);
		stream.setDOFID(dofId);
		stream.setDownloadable(downloadable);
		return stream;
	}

	/**
	 * ap242 and pdf carry DOF ids, so they count as DFA streams; step and catpart have none and
	 * count as host streams.
	 */
	private final IENODOStream ap242 = stream("STEP", "STEP_AP242", "7", true);
	private final IENODOStream step = stream("STEP", "", "", true);
	private final IENODOStream pdf = stream("PDF", "PDF", "8", true);
	private final IENODOStream catpart = stream("CATPart", "CATPart_V5", "", true);
	private final List<IENODOStream> all = List.of(ap242, step, pdf, catpart);

	@Test
	void unifiedFormatMatchesStreamIdOrFormatAndStepOrCatpartPrefixes() {
		// STEP matches ap242 through its format as well as the plain step stream. In the next line
		// CATPart matches CATPart_V5 by prefix.
		assertEquals(List.of(ap242, step), management.filterOnUnifiedFormat(all, "STEP"));
		assertEquals(List.of(pdf, catpart), management.filterOnUnifiedFormat(all, List.of("PDF", "CATPart")));
		// An AP filter matches only the stream whose streamId equals it, not the plain STEP
		// stream.
		assertEquals(List.of(ap242), management.filterOnUnifiedFormat(all, List.of("STEP_AP242")));
		// An empty string filter returns the very same list instance.
		assertSame(all, management.filterOnUnifiedFormat(all, ""));
		// The cast picks the List overload. A null filter list keeps every stream, while the empty
		// list in the next line keeps none.
		assertEquals(all, management.filterOnUnifiedFormat(all, (List<String>) null));
		assertTrue(management.filterOnUnifiedFormat(all, List.of()).isEmpty());
	}

	@Test
	void rawFormatsMatchTheFormatOnly() {
		assertEquals(List.of(ap242, step), management.filterOnRawFormats(all, List.of("STEP")));
		// Raw filtering compares only the format, so an AP name matches nothing.
		assertTrue(management.filterOnRawFormats(all, List.of("STEP_AP242")).isEmpty());
		assertEquals(all, management.filterOnRawFormats(all, null));
	}

	@Test
	void downloadableFilterDropsPrintStreams() {
		IENODOStream print = stream("Print", "", "", true);
		IENODOStream lockedPrint = stream("PRINT", "", "", false);
		Map<String, List<IENODOStream>> dos = new HashMap<>();
		dos.put("A", List.of(print, lockedPrint, pdf));
		dos.put("B", null);
		// With false, only the Print stream that is not downloadable is dropped, and case does not
		// matter. A null entry becomes an empty list.
		assertEquals(Map.of("A", List.of(print, pdf), "B", List.of()), DerivedOuptutManagement.filterOnDownloadableFormat(dos, false));
		// With true, every Print stream is dropped, downloadable or not. A null map gives an empty
		// map.
		assertEquals(List.of(pdf), DerivedOuptutManagement.filterOnDownloadableFormat(dos, true).get("A"));
		assertTrue(DerivedOuptutManagement.filterOnDownloadableFormat(null, true).isEmpty());
	}

	@Test
	void dispatchSplitsOnTheDfaFileId() {
		List<IENODOStream> host = new ArrayList<>();
		List<IENODOStream> dfa = new ArrayList<>();
		// Streams with a DOF id go to the DFA list and the others go to the host list, each in
		// input order.
		management.dispatchPerLocation(all, host, dfa);
		assertEquals(List.of(step, catpart), host);
		assertEquals(List.of(ap242, pdf), dfa);
	}
}
