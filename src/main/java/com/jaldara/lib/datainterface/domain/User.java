/*
 * Serializable account bean holding the user's id, name, mail and icon.
 */
package com.jaldara.lib.datainterface.domain;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * Part of the serialized form; changing it makes earlier serialized users unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private long userid;

	private String username;

	private String mail;

	private String icon;

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getIcon() {
		return icon;
	}
}
