/*
 * Screen that lists installed apps for uninstalling. An AppScaner feeds each app it finds into a
 * SortBaseAdapter on the UI thread, and a title tag above the list shows the running count and
 * total size. When the scan ends, the list is sorted by the rule saved under "menu_key". The batch
 * button toggles a footer with a batch uninstall button and a select-all checkbox. A
 * package-removed broadcast drops that app from the adapter and subtracts its size through
 * ListCallBack.
 */
package com.jaldara.gamehelper.uninstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.KUtils;
import com.jaldara.gamehelper.facebookpage.FacebookUtils;
import com.jaldara.gamehelper.installer.InstallDialog;
import com.jaldara.gamehelper.installer.adapter.ListEnum;
import com.jaldara.gamehelper.installer.adapter.SortBaseAdapter;
import com.jaldara.gamehelper.installer.adapter.ViewPageAdapter;
import com.jaldara.gamehelper.installer.bean.GameInfoInstallBean;
import com.jaldara.gamehelper.installer.domain.GameInfo;
import com.jaldara.gamehelper.installer.domain.Nop;
import com.jaldara.gamehelper.installer.scan.ScanListener;
import com.jaldara.gamehelper.installer.scan.appscan.AppScaner;
import com.jaldara.gamehelper.widget.InstallSortMenu;
import com.jaldara.gamehelper.widget.RemakeTileteViewPager;
import com.jaldara.lib.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class UninstallActivity extends NotifyCallBackActivity implements View.OnClickListener {
	private Button batchBtn;
	// 卸载列表适配器
	private SortBaseAdapter uninstallAdapter;
	// 弹出框
	private InstallDialog simpleDialog;
	private InstallDialog.UninstallNotifyViewCallBack notifyViewCallBack;
	// 获取LayoutInflater
	private LayoutInflater inflater;
	// 内容容器
	private ViewGroup content;
	/**
	 * Pages for the view pager; it holds only the uninstall list page.
	 */
	private List<View> list;
	private RemakeTileteViewPager remakeView;
	private ViewGroup footer;
	/**
	 * Backing list handed to the adapter when it is built.
	 */
	private List<GameInfo> gameInfos;

	private AppScaner scaner;
	/**
	 * Time of the last title refresh during a scan, used to limit those refreshes to one per 618
	 * ms.
	 */
	private long currentTime;
	/**
	 * Sum of the listed apps' sizes in bytes. addForScan grows it and ListCallBack shrinks it, and
	 * it is only touched on the UI thread.
	 */
	private long totleSize = 0;
	private ListCallBack callBack;
	private InstallDialog.UninstallNotifyViewCallBack viewCallBackImpl;

	private ViewGroup install_menu;
	private InstallSortMenu menu_dialog;
	//监控卸载广播
	private BroadcastReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mzw_installer_main);
		KUtils.initialTOP(UninstallActivity.this, (LinearLayout)findViewById(R.id.k_top_status));
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content = (ViewGroup) findViewById(R.id.mzw_installer_content);
		gameInfos = new ArrayList<GameInfo>();
		simpleDialog = new InstallDialog(this, R.layout.mzw_installer_dialog_simple, null);
		// Given to the adapter and used by the removal receiver. It subtracts a removed app's size
		// and redraws the title, e.g. a 300 MB total minus a 100 MB app shows 200 MB with the
		// adapter's new count.
		callBack = new ListCallBack() {
			@Override
			public void onNotify(long size) {
				totleSize = totleSize - size;
				// The title is built from the item count, a four-space spacer and the formatted
				// size.
				StringBuilder installTitleTag = new StringBuilder(getResources().getString(R.string.mzw_title_info,
						String.valueOf(uninstallAdapter.getCount()), "    ", Formatter.formatFileSize(UninstallActivity.this, totleSize)));
				remakeView.notifyAnotherView(new String[]{installTitleTag.toString()});
			}
		};
		// initList must run before initView, because initView wraps the page built there in the
		// pager adapter. The scan and the receiver start only after both, so their callbacks find
		// the adapter and remakeView in place.
		initList();
		initView();
		startScaner();
		registerUninstallReceiver();
	}
	
	
	public void startScaner(){
		// Starting the clock here means the first title refresh comes no sooner than 618 ms into
		// the scan.
		currentTime = System.currentTimeMillis();
		scaner = new AppScaner();
		scaner.setContext(this);
		scaner.registerListener(new ScanListener<GameInfoInstallBean>() {

			@Override
			public void onScaning(GameInfoInstallBean bean) {
			}


			@Override
			public void onScanedOne(final Nop nop) {
				// Adapter and view changes are posted to the UI thread, since the listener can be
				// called from the scanner's own thread.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// Each scanned item must be a GameInfo; any other Nop makes this cast
						// throw.
						GameInfo gameInfo = (GameInfo) nop;
						totleSize = uninstallAdapter.addForScan(gameInfo, totleSize);
						// Items arriving, say, 100 ms and 500 ms after the last refresh only add
						// to the totals, while one at 700 ms redraws the title and restarts the
						// clock. Items after the final redraw are shown by onScanComplte.
						if (System.currentTimeMillis() - currentTime > 618) {
							StringBuilder installTitleTag = new StringBuilder(getResources().getString(R.string.mzw_title_info,
									String.valueOf(uninstallAdapter.getCount()), "    ", Formatter.formatFileSize(UninstallActivity.this, totleSize)));
							remakeView.notifyAnotherView(new String[]{installTitleTag.toString()});
							currentTime = System.currentTimeMillis();
						}
					}
				});
			}

			@Override
			public void onScanStart(GameInfoInstallBean bean) {
			}

			@Override
			public void onScanError(GameInfoInstallBean bean) {
			}

			@Override
			public void onScanComplte(GameInfoInstallBean bean) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						StringBuilder installTitleTag = new StringBuilder(getResources().getString(R.string.mzw_title_info,
								String.valueOf(uninstallAdapter.getCount()), "    ", Formatter.formatFileSize(UninstallActivity.this, totleSize)));
						remakeView.notifyAnotherView(new String[]{installTitleTag.toString()});
						Toast.makeText(UninstallActivity.this, R.string.mzw_scan_over, Toast.LENGTH_SHORT).show();
						// Rule 1, the default, sorts by category, 2 by time, 3 by size and 4 by
						// name. Any other value keeps the scan order.
						int sortRule = PreferencesUtils.loadPrefInt(UninstallActivity.this, "menu_key", 1);
						switch (sortRule) {
						case 1:
							uninstallAdapter.sortForCategory();
							break;
						case 2:
							uninstallAdapter.sortForTime();
							break;
						case 3:
							uninstallAdapter.sortForSize();
							break;
						case 4:
							uninstallAdapter.sortForName();
							break;
						}
					}
				});
			}
		});
		scaner.start();
	}

	public void initList() {
		uninstallAdapter = new SortBaseAdapter(this, simpleDialog, gameInfos, menu_dialog,
				ListEnum.discharge, callBack);
		View uninstallView = inflater.inflate(R.layout.mzw_installer_content_viewpager, null);
		ListView installedListView = (ListView) uninstallView.findViewById(R.id.mzw_listview);
		// The header is added before setAdapter, which older ListView versions require.
		FacebookUtils.addHeaderAdView(this, installedListView);
		installedListView.setAdapter(uninstallAdapter);
		// The adapter also listens to scrolling on its own list.
		installedListView.setOnScrollListener(uninstallAdapter);
		list = new ArrayList<View>();
		list.add(uninstallView);
	}

	public void initView() {
		install_menu = (ViewGroup) findViewById(R.id.mzw_install_menu);
		remakeView = new RemakeTileteViewPager(this);
		ViewPager viewPager = new ViewPager(this);
		remakeView.setViewPagerContent(viewPager);
		// The footer is built here but attached only when batch mode is turned on in onClick.
		initFooterView();
		ViewPageAdapter adapter = new ViewPageAdapter(list);
		remakeView.setViewPagerAdapter(adapter);
		remakeView.setViewPagerContent(viewPager);
		TextView listTitle = (TextView) inflater.inflate(R.layout.mzw_installer_title_tag, null);
		listTitle.setSingleLine(true);
		remakeView.setAnotherView(listTitle);
		remakeView.setTitleHeight((int) getResources().getDimension(R.dimen.mzw_installer_title_size));
		remakeView.initView();
		content.addView(remakeView);
		TextView title_view = (TextView) findViewById(R.id.mzw_title_text);
		title_view.setText(getString(R.string.mzw_installer_gameuninstall));
		title_view.setOnClickListener(this);
		batchBtn = (Button) findViewById(R.id.mzw_title_batch_btn);
		batchBtn.setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.mzw_title_sort_btn);
		btn.setOnClickListener(this);
		Button backBtn = (Button) findViewById(R.id.mzw_title_backbtn);
		backBtn.setOnClickListener(this);
		// The sort menu is made after the adapter exists, because it sorts through that adapter.
		menu_dialog = new InstallSortMenu(this, install_menu, uninstallAdapter, null);
		menu_dialog.initMenuView();
		remakeView.setMenuView(menu_dialog);
	}

	public void initFooterView() {
		footer = (ViewGroup) inflater.inflate(R.layout.mzw_installer_foot, null);
		// 获取button
		ViewGroup leftInstallBtn = (ViewGroup) footer.findViewById(R.id.mzw_installer_foot_install_btn);
		ViewGroup leftDeleteBtn = (ViewGroup) footer.findViewById(R.id.mzw_installer_foot_delete_btn);

		// 获取checkbox
		CheckBox leftCheckBox = (CheckBox) footer.findViewById(R.id.mzw_installer_foot_checkbox);

		// 取消安装的功能
		leftInstallBtn.setVisibility(View.GONE);

		((TextView) leftDeleteBtn.findViewById(R.id.mzw_installer_foot_uninstall_btn))
				.setText(R.string.mzw_listitem_uninstaller_batch);

		// 批量卸载事件处理
		leftDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the checked apps; an empty selection shows a hint instead of opening
				// the batch dialog.
				List<GameInfo> list = uninstallAdapter.getBatchPositionByList();
				if (list.size() != 0) {
					simpleDialog.setDialogBatchunInstallMode(list,
							uninstallAdapter);
				} else {
					Toast.makeText(UninstallActivity.this, R.string.mzw_install_pick_app, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 全选事件处理
		leftCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Select-all sets or clears the tag on every app in the adapter's data, then
				// redraws the list once.
				List<GameInfo> list = uninstallAdapter.getDataList();
				for (GameInfo pack : list) {
					if (isChecked) {
						pack.setTag(true);
					} else {
						pack.setTag(false);
					}
				}
				uninstallAdapter.notifyDataSetChanged();
			}
		});
	}

	private void showFooterView(View view) {
		remakeView.setFooterView(view);
	}

	private void dismissFooterView(View view) {
		remakeView.removeFooterView(view);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the dialog whenever the screen stops being visible.
		simpleDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mzw_title_text:
		case R.id.mzw_title_backbtn:
			finish();
			break;
		case R.id.mzw_title_batch_btn:
			// Hiding the footer leaves check mode and restores the batch label. Showing it enters
			// check mode and relabels the button as cancel. Either way, an open sort menu is
			// closed after.
			if (remakeView.isFooterViewShown()) {
				dismissFooterView(footer);
				uninstallAdapter.checkMode(false);
				batchBtn.setText(this.getResources().getString(R.string.mzw_title_batch));
			} else {
				batchBtn.setText(this.getResources().getString(R.string.mzw_installer_dialog_cancel));
				showFooterView(footer);
				uninstallAdapter.checkMode(true);
			}
			if (menu_dialog != null && menu_dialog.isShown()) {
				menu_dialog.dismiss();
			}
			break;
		case R.id.mzw_title_sort_btn:
			// The sort button toggles the sort menu open or closed.
			if (menu_dialog.isShown()) {
				menu_dialog.dismiss();
			} else {
				menu_dialog.show();
			}
			break;
		}
	}

	
	/**
	 * Reports a drop in total size by the given byte count; the implementation here subtracts it
	 * and redraws the title.
	 */
	public interface ListCallBack {
		public void onNotify(long size);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made at the end of onCreate.
		unRegisterUninstallReceiver();
	}

	/**
	 * 功能描述：注销卸载广播接收者
	 */
	public void unRegisterUninstallReceiver() {
		unregisterReceiver(receiver);
	}

	/**
	 * 功能描述：注册卸载广播接收者
	 */
	public void registerUninstallReceiver() {
		IntentFilter f = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" URI, so the filter needs this scheme or no removal
		// is delivered.
		f.addDataScheme("package");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {// 这里取得被卸载的应用程序包名
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
					// The data string has the form "package:<name>", so substring(8) drops the
					// eight-character prefix, e.g. "package:com.example.game" gives
					// "com.example.game".
					String packageName = intent.getDataString().substring(8);
					// The value returned by removeOneGameInfo is the size subtracted, so the count
					// and total follow the removal.
					callBack.onNotify(uninstallAdapter.removeOneGameInfo(packageName));
					// Records the removal time under "cacheTimeKey".
					PreferencesUtils.savePrefLong(UninstallActivity.this, "cacheTimeKey", System.currentTimeMillis());
				}

			}
		};
		registerReceiver(receiver, f);
	}
}
