package com.lanvebex.dopojo;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * How a derived output is converted; cs_id identifies it and join_id joins its files to it.
 */
public class ConversionSpecifications {

	private String cs_id;
	private String join_id;
	private String format;
	private String sourceFormat;
	private String converterName;
	private String access;
	private List<Map<String, String>> conversionParams;
	private List<Map<String, String>> sourceFormatParams;

	/**
	 * @return the cs_id
	 */
	public String getCs_id() {
		return cs_id;
	}

	/**
	 * @param cs_id the cs_id to set
	 */
	public void setCs_id(String cs_id) {
		this.cs_id = cs_id;
	}

	/**
	 * @return the join_id
	 */
	public String getJoin_id() {
		return join_id;
	}

	/**
	 * @param join_id the join_id to set
	 */
	public void setJoin_id(String join_id) {
		this.join_id = join_id;
	}

	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * @return the sourceFormat
	 */
	public String getSourceFormat() {
		return sourceFormat;
	}

	/**
	 * @param sourceFormat the sourceFormat to set
	 */
	public void setSourceFormat(String sourceFormat) {
		this.sourceFormat = sourceFormat;
	}

	/**
	 * @return the converterName
	 */
	public String getConverterName() {
		return converterName;
	}

	/**
	 * @param converterName the converterName to set
	 */
	public void setConverterName(String converterName) {
		this.converterName = converterName;
	}

	/**
	 * @return the access
	 */
	public String getAccess() {
		return access;
	}

	/**
	 * @param access the access to set
	 */
	public void setAccess(String access) {
		this.access = access;
	}

	/**
	 * @return the conversionParams
	 */
	public List<Map<String, String>> getConversionParams() {
		return conversionParams;
	}

	/**
	 * @param conversionParams the conversionParams to set
	 */
	public void setConversionParams(List<Map<String, String>> conversionParams) {
		this.conversionParams = conversionParams;
	}

	/**
	 * @return the sourceFormatParams
	 */
	public List<Map<String, String>> getSourceFormatParams() {
		return sourceFormatParams;
	}

	/**
	 * @param sourceFormatParams the sourceFormatParams to set
	 */
	public void setSourceFormatParams(List<Map<String, String>> sourceFormatParams) {
		this.sourceFormatParams = sourceFormatParams;
	}

	/**
	 * Computes the id of this specification from its content: the same content gives the same id,
	 * so committing the same conversion again updates its file instead of creating another.
	 */
	public String generatecsid() {
		String content = String.join("|", format, sourceFormat, converterName, access, String.valueOf(conversionParams),
				String.valueOf(sourceFormatParams));
		return UUID.nameUUIDFromBytes(content.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ConversionSpecifications [cs_id=" + cs_id + ", join_id=" + join_id + ", format=" + format
				+ ", sourceFormat=" + sourceFormat + ", converterName=" + converterName + ", access=" + access
				+ ", conversionParams=" + conversionParams + ", sourceFormatParams=" + sourceFormatParams + "]";
	}
}
