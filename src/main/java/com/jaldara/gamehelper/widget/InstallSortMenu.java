/*
 * Drives an inline sort panel with four options, category, time, size and name, numbered 1 to 4,
 * applied to one or two list adapters. initMenuView finds the option rows, reads the saved number
 * under "menu_key" (default 1), marks that row and applies its sort once. A click marks the
 * clicked row, sorts both adapters and saves the new number. Marking a row also hides the panel,
 * so picking an option closes the menu. initMenuView must run before focusChoose, cleanFocus or
 * any click, because only it fills the row list.
 */
package com.jaldara.gamehelper.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.installer.adapter.SortBaseAdapter;
import com.jaldara.lib.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class InstallSortMenu implements android.view.View.OnClickListener {

	private Dialog dialog;
	private Context context;
	private View contentView;

	private LinearLayout categoryLayout;
	private LinearLayout timeLayout;
	private LinearLayout sizeLayout;
	private LinearLayout nameLayout;
	/**
	 * Rows in the order category, time, size, name; focusChoose and cleanFocus walk this list to
	 * set every row's check mark and color.
	 */
	private List<LinearLayout> lists;

	private int focusNum;

	/**
	 * Changes only through show and dismiss, so changing contentView's visibility elsewhere leaves
	 * it stale.
	 */
	private boolean isShown;

	private SortBaseAdapter adapter;
	private SortBaseAdapter adapter2;

	/**
	 * One per menu, so each menu runs the saved sort on its own adapters once.
	 */
	private boolean firstSort = false;

	/**
	 * adapter is used without a null check and must not be null; adapter2 is optional and every
	 * use of it is guarded.
	 */
	public InstallSortMenu(Context context, ViewGroup contentView,
			SortBaseAdapter adapter, SortBaseAdapter adapter2) {
		this.context = context;
		this.contentView = contentView;
		this.adapter = adapter;
		this.adapter2 = adapter2;
		this.adapter.setMenuDialog(this);
		if (this.adapter2 != null) {
			this.adapter2.setMenuDialog(this);
		}
	}

	public void initMenuView() {
		categoryLayout = (LinearLayout) contentView
				.findViewById(R.id.mzw_installer_category_sort);
		timeLayout = (LinearLayout) contentView
				.findViewById(R.id.mzw_installer_time_sort);
		sizeLayout = (LinearLayout) contentView
				.findViewById(R.id.mzw_installer_size_sort);
		nameLayout = (LinearLayout) contentView
				.findViewById(R.id.mzw_installer_name_sort);
		categoryLayout.setOnClickListener(this);
		categoryLayout.setTag(1);
		timeLayout.setOnClickListener(this);
		timeLayout.setTag(2);
		sizeLayout.setOnClickListener(this);
		sizeLayout.setTag(3);
		nameLayout.setOnClickListener(this);
		nameLayout.setTag(4);
		lists = new ArrayList<LinearLayout>();
		lists.add(categoryLayout);
		lists.add(timeLayout);
		lists.add(sizeLayout);
		lists.add(nameLayout);
		// 1 = category, 2 = time, 3 = size, 4 = name
		int sortRule = PreferencesUtils.loadPrefInt(context, "menu_key", 1);
		// A saved number outside 1 to 4 marks no row and sorts nothing. Because focusChoose ends
		// in dismiss, a matching number also hides the panel.
		switch (sortRule) {
		case 1:
			focusChoose(categoryLayout);
			// Later calls on the same menu only re-mark the row; the adapters are not sorted again
			// until a click.
			if (!firstSort) {
				adapter.sortForCategory();
				if (adapter2 != null) {
					adapter2.sortForCategory();
				}
				firstSort = true;
			}
			break;
		case 2:
			focusChoose(timeLayout);
			if (!firstSort) {
				adapter.sortForTime();
				if (adapter2 != null) {
					adapter2.sortForTime();
				}
				firstSort = true;
			}
			break;
		case 3:
			focusChoose(sizeLayout);
			if (!firstSort) {
				adapter.sortForSize();
				if (adapter2 != null) {
					adapter2.sortForSize();
				}
				firstSort = true;
			}
			break;
		case 4:
			focusChoose(nameLayout);
			if (!firstSort) {
				adapter.sortForName();
				if (adapter2 != null) {
					adapter2.sortForName();
				}
				firstSort = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 在页面初始化和菜单选项点击时重新设置选中选项
	 * 
	 * @param view
	 */
	public void focusChoose(ViewGroup view) {
		// View equality here is identity, so a view not in lists clears every row, and with no row
		// enabled dismiss is never reached.
		for (ViewGroup viewG : lists) {
			if (viewG.equals(view)) {
				setFocusEnable(viewG);
			} else {
				setFocusDisable(viewG);
			}
		}
	}

	public void cleanFocus() {
		for (ViewGroup viewG : lists) {
			setFocusDisable(viewG);
		}
	}

	/**
	 * 设置选中效果
	 * 
	 * @param view
	 */
	public void setFocusEnable(ViewGroup view) {
		// Each row must hold an ImageView check mark at child 0 and a TextView label at child 1,
		// or the casts fail.
		ImageView checkView = (ImageView) view.getChildAt(0);
		checkView.setVisibility(View.VISIBLE);
		TextView textView = (TextView) view.getChildAt(1);
		textView.setTextColor(context.getResources().getColor(
				R.color.mzw_listitem_name_textcolor));
		dismiss();
	}

	public void setFocusDisable(ViewGroup view) {
		ImageView checkView = (ImageView) view.getChildAt(0);
		checkView.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) view.getChildAt(1);
		textView.setTextColor(context.getResources().getColor(
				R.color.mzw_listitem_info_textcolor));

	}

	public boolean isShown() {
		return isShown;
	}

	public void show() {
		contentView.setVisibility(View.VISIBLE);
		isShown = true;
		// Only the first adapter is registered again here; adapter2 keeps the registration from
		// the constructor.
		adapter.setMenuDialog(this);
	}

	public void dismiss() {
		contentView.setVisibility(View.GONE);
		isShown = false;
	}

	@Override
	public void onClick(View v) {
		// Branches on the row's view id, not on the 1 to 4 tags; the numbers saved below match
		// those read back in initMenuView. Clicking the row that is already marked still re-sorts
		// both adapters.
		switch (v.getId()) {
		case R.id.mzw_installer_category_sort:
			focusChoose(categoryLayout);
			adapter.sortForCategory();
			if (adapter2 != null) {
				adapter2.sortForCategory();
			}
			PreferencesUtils.savePrefInt(context, "menu_key", 1);
			break;
		case R.id.mzw_installer_time_sort:
			focusChoose(timeLayout);
			adapter.sortForTime();
			if (adapter2 != null) {
				adapter2.sortForTime();
			}
			PreferencesUtils.savePrefInt(context, "menu_key", 2);
			break;
		case R.id.mzw_installer_size_sort:
			focusChoose(sizeLayout);
			adapter.sortForSize();
			if (adapter2 != null) {
				adapter2.sortForSize();
			}
			PreferencesUtils.savePrefInt(context, "menu_key", 3);
			break;
		case R.id.mzw_installer_name_sort:
			focusChoose(nameLayout);
			adapter.sortForName();
			if (adapter2 != null) {
				adapter2.sortForName();
			}
			PreferencesUtils.savePrefInt(context, "menu_key", 4);
			break;
		default:
			break;
		}
	}

	public boolean hasFocus() {
		// True when the panel or any view inside it holds focus.
		return contentView.hasFocus();
	}

}
