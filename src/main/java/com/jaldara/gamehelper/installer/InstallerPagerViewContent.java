/*
 * A pager page that shows a list: the constructor takes the list adapter from the parent view's
 * tag, and onCreate finds the list view in that layout and attaches the adapter.
 */
package com.jaldara.gamehelper.installer;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.installer.adapter.SortBaseAdapter;
import com.jaldara.lib.view.content.AbstractViewContent;

public class InstallerPagerViewContent extends AbstractViewContent {

	private ListView listView;
	private SortBaseAdapter adapter;

	
	public InstallerPagerViewContent(View parentView, Activity context) {
		super(parentView, context);
		adapter = (SortBaseAdapter)parentView.getTag();
	}

	@Override
	protected void onCreate(View parentView, Activity context) {
		listView = (ListView) findView(R.id.mzw_backup_index_listview_content);
		listView.setAdapter(adapter);
	}

}
