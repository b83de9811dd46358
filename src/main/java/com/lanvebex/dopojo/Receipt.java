package com.lanvebex.dopojo;

import java.util.List;

/**
 * The receipt of a file uploaded to a service, sent on commit.
 */
public class Receipt {

	private String receipt;
	private String receiptforFile;
	private String serviceName;
	private List<String> corelationIDs;

	/**
	 * @return the receipt
	 */
	public String getReceipt() {
		return receipt;
	}

	/**
	 * @param receipt the receipt to set
	 */
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	/**
	 * @return the receiptforFile
	 */
	public String getReceiptforFile() {
		return receiptforFile;
	}

	/**
	 * @param receiptforFile the receiptforFile to set
	 */
	public void setReceiptforFile(String receiptforFile) {
		this.receiptforFile = receiptforFile;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @param serviceName the serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * @return the corelationIDs
	 */
	public List<String> getCorelationIDs() {
		return corelationIDs;
	}

	/**
	 * @param corelationIDs the corelationIDs to set
	 */
	public void setCorelationIDs(List<String> corelationIDs) {
		this.corelationIDs = corelationIDs;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Receipt [receipt=" + receipt + ", receiptforFile=" + receiptforFile + ", serviceName=" + serviceName
				+ ", corelationIDs=" + corelationIDs + "]";
	}
}
