package com.jaldara.gamehelper.savefile.adapter;

/**
 * Row modes of SaveFileAdapter2: use (local saves), delete (check boxes), download (shared saves)
 * and myUpLoad (the user's uploads).
 */
public enum PageEnum {
	/**
	 * Reordering these changes each constant's ordinal and the order of values().
	 */
	use, delete, download, myUpLoad
}
