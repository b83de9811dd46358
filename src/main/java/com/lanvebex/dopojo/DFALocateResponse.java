package com.lanvebex.dopojo;

import java.util.ArrayList;
import java.util.List;

public class DFALocateResponse {
	
	 /**
	  * Both lists start empty, so a new response reports zero derived outputs and prints empty
	  * lists until one of the setters replaces them.
	  */
	 private List<ConversionSpecifications> conversionSpecifications = new ArrayList<>();
	 private List<DerivedOutputs> derivedOutputs = new ArrayList<>();
	/**
	 * @return the conversionSpecifications
	 */
	public List<ConversionSpecifications> getConversionSpecifications() {
		// Returns the stored list itself, so entries a caller adds here also change the count from
		// getNbDerivedOutputs.
		return conversionSpecifications;
	}
	/**
	 * @param conversionSpecifications the conversionSpecifications to set
	 */
	public void setConversionSpecifications(List<ConversionSpecifications> conversionSpecifications) {
		this.conversionSpecifications = conversionSpecifications;
	}
	/**
	 * @return the derivedOutputs
	 */
	public List<DerivedOutputs> getDerivedOutputs() {
		return derivedOutputs;
	}
	
	
	/**
	 * get number of ENODerivedOutput attribute 
	 * @return
	 */
	public int getNbDerivedOutputs() {
		// Throws NullPointerException if setDerivedOutputs was given null.
		return derivedOutputs.size();
	}
	/**
	 * @param derivedOutputs the derivedOutputs to set
	 */
	public void setDerivedOutputs(List<DerivedOutputs> derivedOutputs) {
		this.derivedOutputs = derivedOutputs;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "DFALocateResponse [conversionSpecifications=" + conversionSpecifications + ", derivedOutputs="
				+ derivedOutputs + "]";
	}
	
	 
}
