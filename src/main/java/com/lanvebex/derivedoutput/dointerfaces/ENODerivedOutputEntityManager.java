/*
 * Gathers DOs stored in 3DSpace into two parallel lists, then asks 3DSpace for one checkout ticket
 * for all of them and packs it into a DownloadTicketData. The lists and the ticket are instance
 * state. checkoutTicket stays null until getDerivedOutputTicket runs, so the calls go
 * addDOtoDownload, then getDerivedOutputTicket, then writeResponseDownloadTicket.
 */
package com.lanvebex.derivedoutput.dointerfaces;

import com.lanvebex.derivedoutput.docommonservices.ENODOCommon;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.util.ArrayList;
import java.util.List;

import matrix.db.CheckoutTicket;
import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects DOs stored in 3DSpace and gets one checkout ticket for all their files.
 */
class ENODerivedOutputEntityManager implements IENODerivedOutputEntityManager {

	private static final Logger _log = LoggerFactory.getLogger(ENODerivedOutputEntityManager.class);

	private final List<String> doIds = new ArrayList<>();
	private final List<String> filenames = new ArrayList<>();
	private CheckoutTicket checkoutTicket = null;

	@Override
	public void addDOtoDownload(IENODOStream stream, boolean onPremise) throws AccessDeniedException {
		// On premise every DO is accepted. Otherwise a DO passes only when it is flagged
		// downloadable and its stream id also passes ENODOCommon.isDownloadable.
		if (!onPremise && !(stream.getDownloadable() && ENODOCommon.isDownloadable(stream.getStreamId()))) {
			_log.debug("{} is not Downloadable ", stream);
			throw new AccessDeniedException(stream.getName());
		}
		// The same index in doIds and filenames pairs a DO's id with its file name.
		doIds.add(stream.getPhysicalId());
		filenames.add(stream.getName());
	}

	@Override
	public void getDerivedOutputTicket(Context context) throws MatrixException {
		_log.debug("checkout ticket for {} files {}", filenames.size(), filenames);
		checkoutTicket = CheckoutTicket.request(context, doIds, filenames);
	}

	@Override
	public DownloadTicketData writeResponseDownloadTicket() {
		// Only the ticket is URL-encoded. The URL and the two lists are passed as held, not
		// copied, so later adds would show in the returned object.
		String ticket = URLEncoder.encode(checkoutTicket.getTicket(), StandardCharsets.UTF_8);
		return new DownloadTicketData(ticket, checkoutTicket.getUrl(), doIds, filenames);
	}
}
