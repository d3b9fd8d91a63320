package com.jaldara.lib.datainterface.domain;

import java.util.List;

/**
 * A parsed server answer: the total count, the rows of this page, a result code and the daily game
 * count. Serialized with fastjson its keys are total, rows, code and daygamecount.
 */
public class ResponseResult<T> {

	/**
	 * For a JSON array answer this is the number of rows on the page, not a server total.
	 */
	private int total;

	private List<T> rows;

	private int code;

	/**
	 * 0 unless the JSON object carries daygamecount; the XML parser never sets it.
	 */
	private int daygamecount;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getDaygamecount() {
		return daygamecount;
	}

	public void setDaygamecount(int daygamecount) {
		this.daygamecount = daygamecount;
	}
}
