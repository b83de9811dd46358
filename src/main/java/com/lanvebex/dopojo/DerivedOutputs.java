package com.lanvebex.dopojo;

import java.util.List;

public class DerivedOutputs {
	 
	private String id; 
	private ReferencedObject referencedObject;
	/**
	 * Unlike the lists in DFALocateResponse, this starts null and stays null until
	 * setDerivedOutputFormats is called.
	 */
	private List<DerivedOutputFormats> derivedOutputFormats;
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the referencedObject
	 */
	public ReferencedObject getReferencedObject() {
		return referencedObject;
	}
	/**
	 * @param referencedObject the referencedObject to set
	 */
	public void setReferencedObject(ReferencedObject referencedObject) {
		this.referencedObject = referencedObject;
	}
	/**
	 * @return the derivedOutputFormats
	 */
	public List<DerivedOutputFormats> getDerivedOutputFormats() {
		return derivedOutputFormats;
	}
	
	/**
	 * Throws NullPointerException while no format list has been set; an empty list gives 0.
	 */
	public int getNbDerivedOutputFormats() {
		return derivedOutputFormats.size();
	}
	/**
	 * @param derivedOutputFormats the derivedOutputFormats to set
	 */
	public void setDerivedOutputFormats(List<DerivedOutputFormats> derivedOutputFormats) {
		this.derivedOutputFormats = derivedOutputFormats;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Labelled ENODerivedOutput rather than with the class name, so searches in printed output
		// must use that label.
		return "ENODerivedOutput [id=" + id + ", referencedObject=" + referencedObject + ", derivedOutputFormats="
				+ derivedOutputFormats + "]";
	}
	
	
}
