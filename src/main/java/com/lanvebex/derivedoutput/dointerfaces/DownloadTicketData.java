package com.lanvebex.derivedoutput.dointerfaces;

import java.util.List;

/**
 * One download ticket and the DOs it serves: doIds and filenames are paired by index.
 */
public class DownloadTicketData {

	private final String ticket;
	private final String ticketURL;
	private final List<String> doIds;
	private final List<String> filenames;

	public DownloadTicketData(String ticket, String ticketURL, List<String> doIds, List<String> filenames) {
		this.ticket = ticket;
		this.ticketURL = ticketURL;
		this.doIds = doIds;
		this.filenames = filenames;
	}

	/**
	 * @return the ticket
	 */
	public String getTicket() {
		return ticket;
	}

	/**
	 * @return the ticketURL
	 */
	public String getTicketURL() {
		return ticketURL;
	}

	/**
	 * @return the doIds
	 */
	public List<String> getDoIds() {
		return doIds;
	}

	/**
	 * @return the filenames
	 */
	public List<String> getFilenames() {
		return filenames;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "DownloadTicketData [ticket=" + ticket + ", ticketURL=" + ticketURL + ", doIds=" + doIds
				+ ", filenames=" + filenames + "]";
	}
}
