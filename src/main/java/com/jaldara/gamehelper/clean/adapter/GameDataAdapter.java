/*
 * Shows scanned game-data items as rows with a fixed file icon, a title and a state text. It also
 * offers bulk operations that move each item's isCleaned() value through the states the rows
 * display. setAllItemChecked sets items to 11001 or -1, setAllItemStartClean sets 11001 on every
 * item not at -2, and setAllItemCleaned turns 11003 into -2. Items already at -2 keep that value
 * through these bulk changes. Each bulk call ends with notifyDataSetChanged so the rows redraw.
 * The list and context come from ArrayListAdapter.
 */
package com.jaldara.gamehelper.clean.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.lib.view.adapter.ArrayListAdapter;

import java.util.Collections;

/**
 * 垃圾扫描列表 adapter
 * 
 *
 */
public class GameDataAdapter extends ArrayListAdapter<GameDataDicItem> {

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

	public GameDataAdapter(Context context) {
		super(context);
	}
	
	/**
	 * 设置所有item清理状态
	 */
	public void setAllItemStartClean() {
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				GameDataDicItem item = mList.get(i);
				// Items already at -2 keep that value.
				if (item != null && item.isCleaned() != -2) {
					item.setCleaned(11001);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * @return 未清理的item数量
	 */
	public int getUncleanedItem() {
		int count=0;
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				GameDataDicItem item = mList.get(i);
				// Null entries count as uncleaned, so for example the states -2, 11003 and -1 give
				// a count of 2.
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
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				GameDataDicItem item = mList.get(i);
				// Unlike getUncleanedItem, null entries are skipped here.
				if (item != null && !item.isChecked()) {
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * 将所有清理完成的item标记为已清理
	 */
	public void setAllItemCleaned() {
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				GameDataDicItem item = mList.get(i);
				// Only items at 11003 move to -2. Items in any other state, such as 21000, keep
				// it.
				if (item != null && item.isCleaned() == 11003) {
					item.setCleaned(-2);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 设置所有item是否选中
	 * @param isChecked
	 */
	public void setAllItemChecked(boolean isChecked) {
		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				GameDataDicItem item = mList.get(i);
				if (item != null) {
					item.setChecked(isChecked);
					// Checking sets 11001 and unchecking resets to -1. Items at -2 keep their
					// state but still take the checked flag.
					if (isChecked) {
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
		}
		this.isAllItemChecked = isChecked;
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
		
		GameDataDicItem item = getItem(position);
		
		// A drawable resource id passed as an Integer, so setData uses setImageResource and every
		// row gets the same icon.
		setData(icon, R.drawable.mzw_file);
		setData(title, item.getTitle());
		// Each state maps to one status text; -1 and any unknown value show the item size instead.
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
			
		// -2 shows the same text as 11003; only the grey colour tells them apart.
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
		// A null value returns before anything is set, so a recycled row keeps its previous text
		// or image.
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
	
	@Override
	public void insert(GameDataDicItem object, int index) {
		super.insert(object, index);
		// The inserted item itself is passed as the Comparator, so GameDataDicItem must implement
		// Comparator. The whole list is re-sorted, so the item does not stay at the given index.
		Collections.sort(mList, object);
		notifyDataSetChanged();
	}

}
