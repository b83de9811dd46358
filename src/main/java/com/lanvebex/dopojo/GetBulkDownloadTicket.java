/*
 * Carries a source string and lists of physical ids, stream ids and tickets for a bulk download.
 * The String overloads of setStreamId and setTicket append one value, while the List setters
 * replace the list, so later appends go into the caller's list.
 */
package com.lanvebex.dopojo;

import java.util.ArrayList;
import java.util.List;

public class GetBulkDownloadTicket{

	/**
	 * Starts empty rather than null, so toString shows "source=" with nothing after it until set.
	 */
	private String source = "";
	private static final long serialVersionUID = 1L;
	
	private List<String> physicalids =  new ArrayList<>();
	private List<String> streamId =  new ArrayList<>();
	
	private List<String> ticket = new ArrayList<>();

	/**
	 * 
	 * @return
	 * The source
	 */
	public String getSource() {
		return source;
	}

	/**
	 * 
	 * @param source
	 * The source
	 */
	public void setSource(String source) {
		this.source = source;
	}

	public List<String> getPhysicalids() {
		return physicalids;
	}

	public void setPhysicalids(List<String> physicalids) {
		this.physicalids = physicalids;
	}
	
	public List<String> getStreamId() {
		return streamId;
	}

	public void setStreamId(List<String> streamId) {
		this.streamId = streamId;
	}
	
	/**
	 * Appends: calling with "a" then "b" gives [a, b].
	 */
	public void setStreamId(String streamId) {
		this.streamId.add(streamId);
	}

	public List<String> getTicket() {
		return ticket;
	}

	public void setTicket(List<String> ticket) {
		this.ticket = ticket;
	}
	
	public void setTicket(String ticket) {
		this.ticket.add(ticket);
	}

	@Override
	public String toString() {
		return "GetBulkDownloadTicket [source=" + source + ", physicalids=" + physicalids + ", streamId=" + streamId
				+ ", ticket=" + ticket + "]";
	}
}
