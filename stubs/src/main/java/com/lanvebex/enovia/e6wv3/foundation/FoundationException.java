// Stand-in for the PLM host's foundation checked exception.
package com.lanvebex.enovia.e6wv3.foundation;

public class FoundationException extends Exception {

	public FoundationException(String message) {
		super(message);
	}
}
