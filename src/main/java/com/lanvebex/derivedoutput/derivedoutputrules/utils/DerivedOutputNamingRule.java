package com.lanvebex.derivedoutput.derivedoutputrules.utils;

import java.util.List;

/**
 * A DO title rule: the attributes whose values make the title, joined by the separator.
 */
public class DerivedOutputNamingRule {

	private final List<String> attributes;
	private final String separator;

	public DerivedOutputNamingRule(List<String> attributes, String separator) {
		this.attributes = attributes;
		this.separator = separator;
	}

	/**
	 * @return the attributes
	 */
	public List<String> getAttributes() {
		return attributes;
	}

	/**
	 * @return the separator
	 */
	public String getSeparator() {
		return separator;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "DerivedOutputNamingRule [attributes=" + attributes + ", separator=" + separator + "]";
	}
}
