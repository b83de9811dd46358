// Stand-in for the PLM host's web-layer checked exception.
package com.lanvebex.platform.model;

public class CommonWebException extends Exception {

	public CommonWebException(String message) {
		super(message);
	}

	public CommonWebException(String code, String message) {
		super(code + ": " + message);
	}
}
