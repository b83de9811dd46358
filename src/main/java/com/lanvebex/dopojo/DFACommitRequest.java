/*
 * Builds the body of a DFA commit: one conversion specification plus lists of upload receipts and
 * derived-output target files, which grow through the add methods.
 */
package com.lanvebex.dopojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of the DFA commit request.
 */
public class DFACommitRequest {

	private ConversionSpecifications conversionSpecification;
	/**
	 * The lists start empty and have no setters, so they are never null. Their getters return the
	 * live lists, not copies.
	 */
	private List<Receipt> receipts = new ArrayList<>();
	private List<TargetObject> derivedoutputfiles = new ArrayList<>();

	/**
	 * @return the conversionSpecification
	 */
	public ConversionSpecifications getConversionSpecification() {
		return conversionSpecification;
	}

	/**
	 * @param conversionSpecification the conversionSpecification to set
	 */
	public void setConversionSpecification(ConversionSpecifications conversionSpecification) {
		this.conversionSpecification = conversionSpecification;
	}

	/**
	 * @return the receipts
	 */
	public List<Receipt> getReceipts() {
		return receipts;
	}

	/**
	 * @return the derivedoutputfiles
	 */
	public List<TargetObject> getDerivedoutputfiles() {
		return derivedoutputfiles;
	}

	public void addReceipt(Receipt receipt) {
		this.receipts.add(receipt);
	}

	public void addDerivedoutputfiles(TargetObject targetObject) {
		this.derivedoutputfiles.add(targetObject);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Nested objects print through their own toString methods.
		return "DFACommitRequest [conversionSpecification=" + conversionSpecification + ", receipts=" + receipts
				+ ", derivedoutputfiles=" + derivedoutputfiles + "]";
	}
}
