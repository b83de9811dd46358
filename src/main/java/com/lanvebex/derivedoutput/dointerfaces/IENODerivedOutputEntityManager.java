package com.lanvebex.derivedoutput.dointerfaces;

import java.nio.file.AccessDeniedException;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Download ticket for DOs stored on representation objects in 3DSpace. Call in this order:
 * addDOtoDownload for each DO, getDerivedOutputTicket, then writeResponseDownloadTicket.
 */
public interface IENODerivedOutputEntityManager {

	/**
	 * @param onPremise when false, a DO that is not downloadable is refused
	 * @throws AccessDeniedException named after the refused DO
	 */
	void addDOtoDownload(IENODOStream stream, boolean onPremise) throws AccessDeniedException;

	/**
	 * Asks 3DSpace for a checkout ticket for the collected files
	 */
	void getDerivedOutputTicket(Context context) throws MatrixException;

	/**
	 * @return the ticket (URL-encoded), its URL, and the DOs' physical ids and file names
	 */
	DownloadTicketData writeResponseDownloadTicket();
}
