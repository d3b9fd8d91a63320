package com.jaldara.lib.datainterface.parser.xml.exception;

/**
 * A response text that could not be turned into beans.
 */
public class ConvertException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Wraps the parser's failure as the cause; it adds no message of its own.
	 */
	public ConvertException(Throwable cause) {
		super(cause);
	}
}
