package com.jaldara.lib.datainterface.domain;

/**
 * Plain answer of a server action: a code (1 means success) and an error message.
 */
public class Result {

	/**
	 * An answer with no code leaves 0, which is not success.
	 */
	private int code;

	private String errmsg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
}
