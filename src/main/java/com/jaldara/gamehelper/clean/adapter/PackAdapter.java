/*
 * Holds install packages for the cleaning screen in its own list, re-sorted from largest to
 * smallest size on each add, and draws each one as a row with the package's icon, name and a state
 * text. Bulk methods move each item's isCleaned() value between the states the rows show: 11001 or
 * -1 when checked or unchecked, 11001 when a clean starts, and -2 once an item at 11003 is marked
 * cleaned. Items at -2 keep that value through these calls. add, clear and the bulk methods end
 * with notifyDataSetChanged, but remove does not.
 */
package com.jaldara.gamehelper.clean.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.installer.domain.InstallPackage;
import com.jaldara.gamehelper.installer.domain.Nop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PackAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Sorted by size, largest first, after each add. Row positions index straight into it.
	 */
	ArrayList<InstallPackage> list = new ArrayList<InstallPackage>();

	/**
	 * 是否所有item都选中了
	 */
	public boolean isAllItemChecked;
	
	/**
	 * Reflects only the last setAllItemChecked call; ticking single rows does not update it.
	 */
	public boolean isAllItemChecked() {
		return isAllItemChecked;
	}

	public PackAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * list item比较类：按size
	 * 
	 * 
	 */
	private class SizeDownComparator implements Comparator<Nop> {
		public int compare(Nop a, Nop b) {
			return a.getSize() > b.getSize() ? -1 : (a.getSize() < b.getSize() ? 1 : 0);
		}
	}

	/**
	 * The reverse of SizeDownComparator: smaller sizes come first.
	 */
	public class SizeUpComparator implements Comparator<Nop> {
		public int compare(Nop a, Nop b) {
			return a.getSize() > b.getSize() ? 1 : (a.getSize() < b.getSize() ? -1 : 0);
		}
	}
	
	/**
	 * 增加item
	 * @param pack
	 */
	public void add(InstallPackage pack) {
		// Inserting at the front and then sorting puts the new item ahead of older ones of equal
		// size, because Collections.sort is stable. For example, sizes [5, 3] plus a new 3 give
		// [5, new 3, old 3].
		list.add(0, pack);
		Collections.sort(list,new SizeDownComparator());
		notifyDataSetChanged();
	}
	
	/**
	 * @return 未清理的item数量
	 */
	public int getUncleanedItem() {
		int count=0;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				InstallPackage item = list.get(i);
				// Null entries count as uncleaned.
				if (item == null || item.isCleaned() != -2) {
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * @return 未选中的item数量
	 */
	public int getUncheckedItem() {
		int count=0;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				InstallPackage item = list.get(i);
				// Unlike getUncleanedItem, null entries are skipped here.
				if (item != null && !item.isChecked()) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public InstallPackage getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the view after removing.
	 */
	public InstallPackage remove(int position) {
		return list.remove(position);
	}
	
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * 设置所有item是否选中
	 * @param isChecked
	 */
	public void setAllItemChecked(boolean isChecked) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				InstallPackage item = list.get(i);
				if (item != null) {
					item.setChecked(isChecked);
				}
				if (isChecked) {
					// Items at -2 keep their state but still take the checked flag. The others go
					// to 11001 when checked and -1 when unchecked.
					if (item.isCleaned() != -2) {
						item.setCleaned(11001);
					}
				} else {
					if (item.isCleaned() != -2) {
						item.setCleaned(-1);
					}
				}
			}
		}
		this.isAllItemChecked = isChecked;
		notifyDataSetChanged();
	}

	/**
	 * 设置所有item清理状态
	 */
	public void setAllItemStartClean() {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				InstallPackage item = list.get(i);
				// Items already at -2 keep that value.
				if (item != null && item.isCleaned() != -2) {
					item.setCleaned(11001);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 将所有清理完成的item标记为已清理
	 */
	public void setAllItemCleaned() {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				InstallPackage item = list.get(i);
				// Only items at 11003 become -2; other states, including 21000, stay as they are.
				if (item != null && item.isCleaned() == 11003) {
					item.setCleaned(-2);
				}
			}
		}
		notifyDataSetChanged();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mzw_clean_fragment_item, null);
		}
		
		ImageView icon = (ImageView) convertView.findViewById(R.id.mzw_clean_item_icon);
		TextView title = (TextView) convertView.findViewById(R.id.mzw_clean_item_title);
		TextView state = (TextView) convertView.findViewById(R.id.mzw_clean_item_state);
		
		InstallPackage item = list.get(position);
		
		// Uses each package's own icon rather than a fixed drawable. A null icon leaves a recycled
		// row's old image in place.
		setData(icon, item.getIcon());
		setData(title, item.getName());
		
		// a recycled row may still be grey from a cleaned item
		state.setTextColor(mContext.getResources().getColor(R.color.mzw_listitem_info_textcolor));
		switch (item.isCleaned()) {
		case 21000:
			setData(state, R.string.mzw_clean_code_error);
			break;
		case 11001:
			setData(state, R.string.mzw_clean_code_start);
			break;
		case 11002:
			setData(state, R.string.mzw_clean_code_doing);
			break;
		case 11003:
			setData(state, R.string.mzw_clean_code_end);
			break;
		// -2 reuses the 11003 text; only the grey colour sets it apart.
		case -2:
			state.setTextColor(mContext.getResources().getColor(R.color.mzw_999999));
			setData(state, R.string.mzw_clean_code_end);
			break;
		case -1:
			setData(state, Formatter.formatShortFileSize(mContext, item.getSize()));
			break;
		default:
			setData(state, Formatter.formatShortFileSize(mContext, item.getSize()));
			break;
		}
		
		return convertView;
	}

	/**
	 * 给view设置图片或文字，并让它显示出来
	 */
	private void setData(View view, Object res) {
		// A null value returns early and changes nothing on the view.
		if (view == null || res == null) {
			return;
		}
		view.setVisibility(View.VISIBLE);
		// Integers are taken as resource ids. For an ImageView, anything that is not a Drawable is
		// cast to Integer; for a TextView, anything that is not an Integer is cast to String.
		if (view instanceof ImageView) {
			if (res instanceof Drawable) {
				((ImageView) view).setImageDrawable((Drawable) res);
			} else {
				((ImageView) view).setImageResource((Integer) res);
			}
		} else if (view instanceof TextView) {
			if (res instanceof Integer) {
				((TextView) view).setText((Integer) res);
			} else {
				((TextView) view).setText((String) res);
			}
		}
	}
	
	

}
