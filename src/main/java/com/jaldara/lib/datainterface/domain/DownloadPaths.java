/*
 * Serializable pair of a download url and its name. GameItem keeps an array of them, using the
 * first entry as the main path and the second as the fallback.
 */
package com.jaldara.lib.datainterface.domain;

import java.io.Serializable;

/**
 * One place a game can be downloaded from.
 */
public class DownloadPaths implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	private String name;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
