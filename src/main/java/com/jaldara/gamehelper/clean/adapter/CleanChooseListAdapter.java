/*
 * Builds the row list for a cleaning chooser from another adapter, either a GameDataAdapter or a
 * PackAdapter, keeping only items whose isCleaned() is not -2. Each row's checkbox is bound to the
 * item object shared with the wrapped adapter, so ticking a row changes that same item and sets
 * its state to 11001 or -1. After each bind or click, changeChboxState keeps an outside select-all
 * checkbox in step with the items. setfChBox must be called before any row is drawn, because that
 * sync reads the checkbox without a null check.
 */
package com.jaldara.gamehelper.clean.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.installer.domain.InstallPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 清理的列表的adapter
 * 
 *
 */
public class CleanChooseListAdapter extends BaseAdapter {
	
	/**
	 * The wrapped adapter. Its type decides how items are cast and shown. changeChboxState scans
	 * all of its items, including those left out of mList.
	 */
	private BaseAdapter mAdapter;
	/**
	 * Filled once in the constructor, so later changes to the wrapped adapter's contents do not
	 * reach it.
	 */
	private List mList;
	private Context mContext;
	/**
	 * The outside select-all checkbox, which this adapter checks or unchecks to match the items.
	 */
	private CheckBox fChBox;

	
	public void setfChBox(CheckBox fChBox) {
		this.fChBox = fChBox;
	}
	public CleanChooseListAdapter(BaseAdapter adapter,Context context) {
		mAdapter = adapter;
		mList = new ArrayList();
		
		// 只保留还没有清理完成（-2）的item
		if (adapter instanceof GameDataAdapter) {
			for (int i = 0; i < adapter.getCount(); i++) {
				GameDataDicItem item = (GameDataDicItem) adapter.getItem(i);
				if (item.isCleaned() != -2) {
					mList.add(item);
				}
			}
		} else if (adapter instanceof PackAdapter) {
			for (int i = 0; i < adapter.getCount(); i++) {
				InstallPackage item = (InstallPackage) adapter.getItem(i);
				if (item.isCleaned() != -2) {
					mList.add(item);
				}
			}
		}
		
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item or id to callers. The data lives only in mList and in the click
		// listeners.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view without a ViewHolder tag is not reused, and a fresh row is inflated instead.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mzw_clean_choose_item, null);
			holder = new ViewHolder();
			holder.size = (TextView) convertView.findViewById(R.id.mzw_clean_item_size);
			holder.title = (TextView) convertView.findViewById(R.id.mzw_clean_item_title);
			holder.icon = (ImageView) convertView.findViewById(R.id.mzw_clean_item_icon);
			holder.state = (TextView) convertView.findViewById(R.id.mzw_clean_item_state);
			holder.check = (CheckBox) convertView.findViewById(R.id.mzw_clean_item_check);
			convertView.setTag(holder);
		}
		// A final copy, so the click listener can reach this row's views.
		final ViewHolder tmpViewHolder = holder;
		if (mList != null && mList.size() > 0) {
			if (mAdapter instanceof GameDataAdapter) {
				final GameDataDicItem item = (GameDataDicItem) mList.get(position);
				if (holder.title != null && item != null)
					holder.title.setText(item.getTitle());
				if (holder.size != null && item != null)
					holder.size.setText(Formatter.formatFileSize(mContext, item.getSize()));
				
				if (holder.check != null && item != null) {
					holder.check.setVisibility(View.VISIBLE);
					holder.check.setChecked(item.isChecked());
					// Binding alone can change the select-all box. For example, drawing an
					// unchecked row while the box is checked unchecks the box.
					changeChboxState(tmpViewHolder, 1);
					holder.check.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// By the time onClick runs, the checkbox has already toggled, so its
							// new value is copied to the item. Checked items get 11001, which the
							// sibling adapters show with the mzw_clean_code_start text. Unchecked
							// items go back to -1, which those adapters show as the size.
							item.setChecked(tmpViewHolder.check.isChecked());
							if (tmpViewHolder.check.isChecked()) {
								item.setCleaned(11001);
							} else {
								item.setCleaned(-1);
							}
							changeChboxState(tmpViewHolder, 1);
						}
					});
				}
			} else if (mAdapter instanceof PackAdapter) {
				final InstallPackage item = (InstallPackage) mList.get(position);
				if (holder.title != null && item != null)
					holder.title.setText(item.getName());
				if (holder.size != null && item != null)
					holder.size.setText(Formatter.formatFileSize(mContext, item.getSize()));
				if (holder.icon != null)
					holder.icon.setImageDrawable(item.getIcon());
				if (holder.check != null && item != null) {
					holder.check.setVisibility(View.VISIBLE);
					holder.check.setChecked(item.isChecked());
					// Same sync as for game data, with cleanType 2 so the scan casts items to
					// InstallPackage.
					changeChboxState(tmpViewHolder, 2);
					holder.check.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							item.setChecked(tmpViewHolder.check.isChecked());
							if (tmpViewHolder.check.isChecked()) {
								item.setCleaned(11001);
							} else {
								item.setCleaned(-1);
							}
							changeChboxState(tmpViewHolder, 2);
						}
					});
				}
			}
		}
		
		// Every row shows the icon and hides the state text. Game-data rows get no image set here,
		// so their icon is whatever the layout holds.
		if (holder.icon != null)
			holder.icon.setVisibility(View.VISIBLE);
		if (holder.state != null)
			holder.state.setVisibility(View.GONE);
		
		return convertView;
	}
	
	/**
	 * 根据各item的选中情况同步全选框
	 * @param cleanType 1 为游戏数据，2 为安装包
	 */
	private void changeChboxState(ViewHolder tmpViewHolder,int cleanType) {
		// When the box is unchecked, items are counted from the first until one is found
		// unchecked, and the box is checked only if every item in the wrapped adapter is checked.
		// For example, with items checked, unchecked, checked, the loop breaks at the second item
		// with j = 1, so the box stays off.
		boolean fChBoxState = fChBox.isChecked();
		if (!fChBoxState) {
			int j=0;
			for (int i = 0; i < mAdapter.getCount(); i++) {
				boolean itemChecked = false;
				if (cleanType == 1) {
					itemChecked = ((GameDataDicItem)mAdapter.getItem(i)).isChecked();
				} else if (cleanType == 2) {
					itemChecked = ((InstallPackage)mAdapter.getItem(i)).isChecked();
				}
				if (!itemChecked) {
					break;
				}
				if (itemChecked) {
					j++;
				}
			}
			if (j == mAdapter.getCount()) {
				fChBox.setChecked(true);
			}
		} else {
			// When the box is checked, unchecking this row clears the box at once. Otherwise all
			// items are counted, and the box is cleared if any item is still unchecked;
			// fChBoxState is true here, so the expression yields false.
			if (!tmpViewHolder.check.isChecked()) {
				fChBox.setChecked(!fChBoxState);
			} else {
				int j=0;
				for (int i = 0; i < mAdapter.getCount(); i++) {
					boolean itemChecked = false;
					if (cleanType == 1) {
						itemChecked = ((GameDataDicItem)mAdapter.getItem(i)).isChecked();
					} else if (cleanType == 2) {
						itemChecked = ((InstallPackage)mAdapter.getItem(i)).isChecked();
					}
					if (itemChecked) {
						j++;
					}
				}
				if (j != mAdapter.getCount() ) {
					fChBox.setChecked(fChBoxState?false:true);
				}
			}
		}
	}

}
