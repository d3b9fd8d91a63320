package com.jaldara.gamehelper.clean.domain;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One entry of the game-data dictionary: a game, its package and the folders its data lives in,
 * plus the size found on disk and the row state of the clean screen (cleaned: -1 none, -2 gone,
 * 11001.. working states). Used as Comparator it orders by size, largest first. Under the key
 * "datatime" the title holds the last sync time.
 */
public class GameDataDicItem implements Serializable, Comparator<GameDataDicItem> {

	/**
	 * A fixed id keeps serialized items readable after field changes that Java serialization
	 * tolerates.
	 */
	private static final long serialVersionUID = 1L;

	private String title;

	private String packagename;

	private String[] datapaths;

	private long size;

	private boolean checked;

	private int cleaned = -1;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String[] getDatapaths() {
		return datapaths;
	}

	public void setDatapaths(String[] datapaths) {
		this.datapaths = datapaths;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Returns the int state, not a boolean; see the class comment for its values.
	 */
	public int isCleaned() {
		return cleaned;
	}

	public void setCleaned(int cleaned) {
		this.cleaned = cleaned;
	}

	@Override
	public int compare(GameDataDicItem lhs, GameDataDicItem rhs) {
		// Compares instead of subtracting, so large sizes cannot overflow the int result. Sizes 5
		// and 3 give -1, so 5 sorts first.
		return lhs.size == rhs.size ? 0 : (lhs.size > rhs.size ? -1 : 1);
	}
}
