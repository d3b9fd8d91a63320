/*
 * Scans storage for install packages and game save data, shows each set in its own collapsible
 * list, and cleans the items the user keeps checked. The scanners and cleaners come from the
 * hosting IndexActivity, and four listener objects built in initListener receive their callbacks
 * to drive the progress bars, section titles, the activity's status text and its main button.
 * startScan and startClean run one job, or chain two, by storing MethodEndListener objects in
 * fields that the listeners' end callbacks invoke, so a second job starts only when the first
 * reports its end. The flags mStop, isScaning and isCleaning and the running total dataSizeCount
 * are shared by all these paths; stop() sets mStop so later callbacks wind their section down
 * instead of adding rows.
 */
package com.jaldara.gamehelper.clean.fragment;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.IndexActivity;
import com.jaldara.gamehelper.clean.adapter.CleanChooseListAdapter;
import com.jaldara.gamehelper.clean.adapter.GameDataAdapter;
import com.jaldara.gamehelper.clean.adapter.PackAdapter;
import com.jaldara.gamehelper.clean.dao.GameDataDao;
import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.clean.iclean.IClean;
import com.jaldara.gamehelper.clean.iscan.IScan;
import com.jaldara.gamehelper.clean.listener.CleanListener;
import com.jaldara.gamehelper.installer.bean.InstallPackScanBean;
import com.jaldara.gamehelper.installer.domain.InstallPackage;
import com.jaldara.gamehelper.installer.domain.Nop;
import com.jaldara.gamehelper.installer.scan.PackScanListener;
import com.jaldara.gamehelper.installer.scan.packscan.FastPackScaner;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.lib.view.fragment.AbstractLevelFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CleanFragment extends AbstractLevelFragment {
	/**
	 * Type selectors for updateViewSize: 1 rewrites the install package title, 2 the game data
	 * title, and any other value changes nothing.
	 */
	private static final int UPDATE_TYPE_PACKAGE = 1;
	private static final int UPDATE_TYPE_GAMEDATA = 2;

	private boolean isCleaning;// 是否正在清理
	private boolean isScaning;// 是否正在扫描
	/**
	 * Set by stop() and onScanEnd, cleared by onScanStart and onCleanStart. Progress callbacks
	 * check it to drop new rows or end their section, and the two-step clean chain checks it to
	 * decide whether the second step runs.
	 */
	private boolean mStop;
	public boolean isScaning() {
		return isScaning;
	}

	public boolean isCleaning() {
		return isCleaning;
	}

	/**
	 * 扫描安装包
	 */
	@ViewInject(id = R.id.mzw_clean_pack_empty)
	View installpackageEmpty;
	@ViewInject(id = R.id.mzw_clean_installpackage_list)
	View installpackageList;

	/**
	 * 扫描游戏存档
	 */
	@ViewInject(id = R.id.mzw_clean_gamedata_empty)
	View gamedataEmpty;
	@ViewInject(id = R.id.mzw_clean_gamedata_list)
	View gamedataList;
	@ViewInject(id = R.id.mzw_clean_gamedata_error_tips)
	View gamedataError;
	/**
	 * Read by showPackList, showGameDataList and the data scan error path to decide whether the
	 * error tip may be shown.
	 */
	boolean showGameDataError = false;
	@ViewInject(id = R.id.mzw_clean_data_size, visible = View.GONE)
	View dataSize;
	/**
	 * Running sum of getSize() values: each scan adds every reported game data item and every
	 * package above the size threshold, and each clean adds the item_size the cleaner reports.
	 * onScanStart resets it to zero, as do the clean paths started from the choose dialog.
	 */
	public long dataSizeCount;

	/**
	 * 扫描游戏存档、安装包标题及进度
	 */
	@ViewInject(id = R.id.mzw_clean_gamedata_title)
	View gamedataTitle;
	@ViewInject(id = R.id.mzw_clean_installpackage_title)
	View installpackageTitle;

	/**
	 * 扫描安装包、游戏存档
	 */
	@ViewInject(id = R.id.mzw_clean_installpackage_framelayout)
	View installpackageFramelayout;
	@ViewInject(id = R.id.mzw_clean_gamedata_framelayout)
	View gamedataFramelayout;

	/**
	 * 扫描安装包、游戏存档总布局
	 */
	@ViewInject(id = R.id.mzw_clean_installpackage_layout)
	View installpackageLayout;
	@ViewInject(id = R.id.mzw_clean_gamedata_layout)
	View gamedataLayout;

	/**
	 * 扫描安装包、游戏存档进度条
	 */
	private ProgressBar packProgressBar;
	/**
	 * Looked up in initCleanBtnAndItemsProgressBg; some listener callbacks use the bars directly,
	 * so that lookup has to run before any scan reports.
	 */
	private ProgressBar dataProgressBar;

	/**
	 * 安装包、游戏存档清理按钮
	 */
	private View packCleanBtn;
	private View dataCleanBtn;

	/**
	 * 查看详情扫描结果列表适配器
	 */
	private GameDataAdapter gameDataAdapter;
	private PackAdapter packAdapter;
	/**
	 * Wraps whichever section adapter the choose dialog is showing; replaced on every
	 * showChooseList call and refreshed when the header checkbox toggles all rows.
	 */
	private CleanChooseListAdapter cleanChooseListAdapter;

	/**
	 * 清理动画
	 */
	private Animation cleanAnimation;

	/**
	 * Stored in the scan*End and clean*End fields; the matching listener's end callback calls it
	 * once the job finishes, which is how two jobs are run one after the other.
	 */
	public interface MethodEndListener {
		public void onMethodEnd();
	}

	/**
	 * 扫描安装包、游戏存档监听器
	 */
	private PackScanListener scanPackListener;
	private CleanListener scanDataListener;
	private CleanListener cleanDataListener;
	private CleanListener cleanPackListener;

	/**
	 * Assigned by startScan, startClean and the choose dialog after the job has been started. Each
	 * stays until overwritten, so an end callback fires whatever listener was stored last for that
	 * job.
	 */
	private MethodEndListener scanPackEnd;
	private MethodEndListener scanDataEnd;
	private MethodEndListener cleanPackEnd;
	private MethodEndListener cleanDataEnd;

	/**
	 * DAO
	 */
	private GameDataDao gameDataDao;

	/**
	 * 扫描安装包、游戏存档
	 */
	private FastPackScaner packScaner;
	/**
	 * Fetched from IndexActivity in onResume, or lazily on first use, so the fragment shares these
	 * instances with the activity and registers its listeners on them.
	 */
	private IScan dataScaner;
	private IClean dataCleanner;
	private IClean packCleanner;

	/**
	 * Inflated without a parent, so the layout root's own layout parameters are not applied.
	 */
	@Override
	protected void initView() {
		view = getActivity().getLayoutInflater().inflate(
				R.layout.mzw_clean_fragment, null);
	}

	/**
	 * Re-fetches all four workers from the activity on every resume and registers the listeners
	 * that initListener built on them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (fragmentActivity != null) {
			dataScaner = ((IndexActivity) fragmentActivity).getDataScaner();
			packScaner = ((IndexActivity) fragmentActivity).getPackScaner();
			dataCleanner = ((IndexActivity) fragmentActivity).getDataCleanner();
			packCleanner = ((IndexActivity) fragmentActivity).getPackCleanner();
			dataScaner.registerListener(scanDataListener);
			packScaner.registeListener(scanPackListener);
			dataCleanner.registerListener(cleanDataListener);
			packCleanner.registerListener(cleanPackListener);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void release() {

	}

	/**
	 * The progress bars and clean buttons are looked up before the listeners are created, because
	 * several callbacks use them directly. The initial scan passes 10008 first, so game data is
	 * scanned before packages, and the activity's scanEnd runs once both have finished.
	 */
	@Override
	protected void initData() {
		// 初始化清理按钮背景和总布局框条进度
		initCleanBtnAndItemsProgressBg();
		// 初始化监听器
		initListener();

		// 默认开始扫描全部
		startScan(new MethodEndListener() {

			@Override
			public void onMethodEnd() {
				if (fragmentActivity != null)
					((IndexActivity) fragmentActivity).scanEnd();
			}
		}, 10008, 10007);
	}

	/**
	 * Flags are set before the workers are told to stop, so callbacks arriving while they wind
	 * down already see mStop. Workers get stop(true) here, whereas scanGameData, cleanPack and
	 * cleanGameData call stop(false) before reusing one.
	 */
	public void stop() {
		mStop = true;
		isScaning = false;
		isCleaning = false;
		if (dataScaner != null)
			dataScaner.stop(true);
		if (packScaner != null)
			packScaner.cancel();
		if (dataCleanner != null)
			dataCleanner.stop(true);
		if (packCleanner != null)
			packCleanner.stop(true);
	}

	// ============================ scan
	// data=================================================

	/**
	 * 开始扫描
	 */
	public void startScan(final MethodEndListener endListener, int... scans) {
		// Resets counters, adapters, titles and progress bars before any scan is started.
		onScanStart();

		// With a single value, 10007 runs scanPack and 10008 runs scanGameData; any other value
		// starts no scan. The end listener is stored after the scan starts and is read by that
		// listener's end callback.
		if (scans.length == 1) {
			switch (scans[0]) {
			case 10007:
				scanPack();
				scanPackEnd = new MethodEndListener() {

					@Override
					public void onMethodEnd() {
						endListener.onMethodEnd();
						CleanFragment.this.onScanEnd();
					}
				};
				break;
			case 10008:
				scanGameData();
				scanDataEnd = new MethodEndListener() {

					@Override
					public void onMethodEnd() {
						endListener.onMethodEnd();
						CleanFragment.this.onScanEnd();
					}
				};
				break;
			default:
				break;
			}
		}

		// Only scans[0] is read here. For initData's (10008, 10007): scanGameData runs, its end
		// listener then calls scanPack and stores the final listener in scanPackEnd, which calls
		// endListener and onScanEnd once the package scan completes.
		if (scans.length == 2) {
			switch (scans[0]) {
			case 10007:
				scanPack();
				scanPackEnd = new MethodEndListener() {

					@Override
					public void onMethodEnd() {
						scanGameData();
						scanDataEnd = new MethodEndListener() {

							@Override
							public void onMethodEnd() {
								endListener.onMethodEnd();
								CleanFragment.this.onScanEnd();
							}
						};
					}
				};
				break;
			case 10008:
				scanGameData();
				scanDataEnd = new MethodEndListener() {

					@Override
					public void onMethodEnd() {
						scanPack();
						scanPackEnd = new MethodEndListener() {

							@Override
							public void onMethodEnd() {
								endListener.onMethodEnd();
								CleanFragment.this.onScanEnd();
							}
						};
					}
				};
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Shared setup for every scan: the main button reads "stop scan", mStop is cleared,
	 * dataSizeCount and both titles go to zero, both adapters and the DAO are emptied, any running
	 * package scan is cancelled and both bars are zeroed. startScanDoNotShowEmpty can show an
	 * empty view, so both empty views are hidden again afterwards.
	 */
	private void onScanStart(){
		cleanAnimationStart();
		if(fragmentActivity!=null)
			((IndexActivity)fragmentActivity).clean.setText(R.string.mzw_scan_stop);
		mStop = false;
		isScaning = true;
		dataSizeCount = 0;

		// 初始化数据和进度
		updateViewSize(UPDATE_TYPE_GAMEDATA, 0, 0);
		updateViewSize(UPDATE_TYPE_PACKAGE, 0, 0);
		if (gameDataAdapter != null) {
			gameDataAdapter.clear();
		}
		if (gameDataDao != null) {
			gameDataDao.clear();
		}
		if (packAdapter != null) {
			packAdapter.clear();
		}
		if (dataProgressBar != null)
			dataProgressBar.setProgress(0);
		if (packScaner != null)
			packScaner.cancel();
		if (packProgressBar != null)
			packProgressBar.setProgress(0);
		startScanDoNotShowEmpty();

		if (gamedataEmpty != null)
			gamedataEmpty.setVisibility(View.GONE);
		if (installpackageEmpty != null)
			installpackageEmpty.setVisibility(View.GONE);
	}
	
	/**
	 * Runs when a whole scan sequence ends or a data scan is skipped; setting mStop sends late
	 * progress callbacks down their end path, and each section then shows its list or empty view
	 * from the final adapter count.
	 */
	private void onScanEnd(){
		cleanAnimationEnd();
		mStop = true;
		isCleaning = false;
		isScaning = false;
		if (packScaner != null)
			packScaner.cancel();
		showGamedataEmpty();
		showPackEmpty();
	}

	/**
	 * 扫描安装包
	 */
	private void scanPack() {
		isScaning = true;

		// The package adapter is created once and reused across scans; the scanner gets the view's
		// context and first() before start().
		if (packAdapter == null) {
			packAdapter = new PackAdapter(view.getContext());
		}
		if (packScaner == null) {
			packScaner = ((IndexActivity) fragmentActivity).getPackScaner();
		}
		packScaner.setContext(view.getContext());
		packScaner.first();
		((ListView) installpackageList).setAdapter(packAdapter);
		packScaner.start();

		// If stop() set mStop while the scan was starting, it is cancelled right after start.
		if (mStop) {
			packScaner.cancel();
		}
	}

	/**
	 * 扫描游戏存档
	 */
	private void scanGameData() {
		isScaning = true;

		// Needs an attached activity; without one no data scan starts and nothing is reported.
		if (fragmentActivity != null) {
			if (dataScaner == null) {
				dataScaner = ((IndexActivity) fragmentActivity).getDataScaner();
			}
			if (gameDataAdapter == null) {
				gameDataAdapter = new GameDataAdapter(
						fragmentActivity);
			}

			// Any earlier data scan is stopped before the adapter is attached and a new scan
			// begins.
			dataScaner.stop(false);
			((ListView) gamedataList.findViewById(com.jaldara.libs.dao.R.id.mzw_data_content))
					.setAdapter(gameDataAdapter);
			// When stopped, the scan is skipped and onScanEnd settles the UI directly; scanDataEnd
			// is not called on this path.
			if (!mStop) {
				dataScaner.scan(fragmentActivity, null);
			} else {
				onScanEnd();
			}
		}
	}

	// ============================ clean
	// data=================================================
	/**
	 * 开始清理
	 */
	public void startClean(final MethodEndListener endListener, int... cleans) {
		// Every clean started here passes true, so all rows are checked and marked before the list
		// of items to clean is built.
		onCleanStart();
		isCleaning = true;

		// With a single value, 11004 runs cleanPack and 11005 runs cleanGameData; other values
		// clean nothing.
		if (cleans.length == 1) {
			switch (cleans[0]) {
			case 11004:
				cleanPack(true);
				cleanPackEnd = new MethodEndListener() {

					@Override
					public void onMethodEnd() {
						endListener.onMethodEnd();
						CleanFragment.this.onCleanEnd();
					}
				};
				break;
			case 11005:
				cleanGameData(true);
				cleanDataEnd = new MethodEndListener() {

					@Override
					public void onMethodEnd() {
						endListener.onMethodEnd();
						CleanFragment.this.onCleanEnd();
					}
				};
				break;
			default:
				break;
			}
		}

		// Only cleans[0] is read. The first clean's end listener starts the second only while
		// mStop is still false, otherwise it ends the run at once; the second end listener is
		// stored in either case. E.g. (11005, 11004) cleans game data, then packages.
		if (cleans.length == 2) {
			switch (cleans[0]) {
			case 11004:
				cleanPack(true);
				cleanPackEnd = new MethodEndListener() {

					@Override
					public void onMethodEnd() {
						if (!mStop) {
							cleanGameData(true);
						} else {
							endListener.onMethodEnd();
							CleanFragment.this.onCleanEnd();
						}
						cleanDataEnd = new MethodEndListener() {

							@Override
							public void onMethodEnd() {
								endListener.onMethodEnd();
								CleanFragment.this.onCleanEnd();
							}
						};
					}
				};
				break;
			case 11005:
				cleanGameData(true);
				cleanDataEnd = new MethodEndListener() {

					@Override
					public void onMethodEnd() {
						if (!mStop) {
							cleanPack(true);
						} else {
							endListener.onMethodEnd();
							CleanFragment.this.onCleanEnd();
						}
						cleanPackEnd = new MethodEndListener() {

							@Override
							public void onMethodEnd() {
								endListener.onMethodEnd();
								CleanFragment.this.onCleanEnd();
							}
						};
					}
				};
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Checks every row in both adapters and marks it as starting to clean, so a full clean from
	 * the main button ignores any choices made earlier in the choose dialog.
	 */
	private void onCleanStart(){
		mStop = false;
		if (gameDataAdapter != null) {
			gameDataAdapter.setAllItemChecked(true);
			gameDataAdapter.setAllItemStartClean();
			gameDataAdapter.notifyDataSetChanged();
		}
		if (packAdapter != null) {
			packAdapter.setAllItemChecked(true);
			packAdapter.setAllItemStartClean();
			packAdapter.notifyDataSetChanged();
		}
		if(fragmentActivity!=null)
			((IndexActivity)fragmentActivity).clean.setText(R.string.mzw_clean_stop);
		isCleaning = true;
		cleanAnimationStart();
	}
	
	/**
	 * Clears only the cleaning flag and the animation; the main button text is set by the clean
	 * listeners' onEnd.
	 */
	private void onCleanEnd(){
		isCleaning = false;
		cleanAnimationEnd();
	}

	/**
	 * 清理安装包
	 * 
	 * @param cleanAll
	 *            是否先选中全部安装包
	 */
	private void cleanPack(boolean cleanAll) {
		isCleaning = true;
		packCleanner.stop(false);
		if (packCleanner == null) {
			packCleanner = ((IndexActivity) fragmentActivity)
					.getPackCleanner();
		}
		// With cleanAll false, the checked states the user picked in the dialog are kept as they
		// are.
		if (cleanAll) {
			packAdapter.setAllItemChecked(true);
			packAdapter.setAllItemStartClean();
			packAdapter.notifyDataSetChanged();
		}

		// Only rows that are checked and whose isCleaned() returns 11001 are sent; rows in state
		// -1 (set when scanned) or -2 (set when the cleaner reports them) do not match.
		List<InstallPackage> pathsList = new ArrayList<InstallPackage>();
		if (packAdapter != null && packAdapter.getCount() > 0) {
			for (int index = 0; index < packAdapter.getCount(); index++) {
				InstallPackage nop = packAdapter.getItem(index);
				if (nop != null && nop.isChecked()
						&& nop.isCleaned() == 11001)
					pathsList.add(nop);
			}

			// If every row qualifies cleanAll is used, otherwise clean gets the subset; e.g. 5
			// rows with 3 checked and in state 11001 give clean with 3 items.
			if (packAdapter.getCount() == pathsList.size()) {
				packCleanner.cleanAll(pathsList);
			} else {
				packCleanner.clean(pathsList);
			}
		} else {
			packCleanner.cleanAll(pathsList);
		}

	}

	/**
	 * Applies the same selection rules as cleanPack to the game data rows and the data cleaner.
	 */
	private void cleanGameData(boolean cleanAll) {
		isCleaning = true;
		dataCleanner.stop(false);
		if (dataCleanner == null) {
			dataCleanner = ((IndexActivity) fragmentActivity)
					.getDataCleanner();
		}
		if (cleanAll) {
			gameDataAdapter.setAllItemChecked(true);
			gameDataAdapter.setAllItemStartClean();
			gameDataAdapter.notifyDataSetChanged();
		}

		List<GameDataDicItem> pathList = new ArrayList<GameDataDicItem>();
		if (gameDataAdapter != null && gameDataAdapter.getCount() > 0) {
			for (int index = 0; index < gameDataAdapter.getCount(); index++) {
				GameDataDicItem pair = gameDataAdapter.getItem(index);
				if (pair != null && pair.isChecked()
						&& pair.isCleaned() == 11001)
					pathList.add(pair);
			}
			if (gameDataAdapter.getCount() == pathList.size()) {
				dataCleanner.cleanAll(pathList);
			} else {
				dataCleanner.clean(pathList);
			}
		} else {
			dataCleanner.cleanAll(pathList);
		}

	}

	/**
	 * 更新view中数据大小
	 * 
	 * @param type
	 * @param size
	 * @param doing
	 *            0 无, 1 扫描中, 2 清理中
	 */
	private void updateViewSize(int type, long size, int doing) {
		// Every caller passes an item count (or 0) as size. doing 0 shows the count in the
		// section's title format; 1 and 2 replace it with the scanning or cleaning format built
		// from the section name, dropping the count; any other value keeps the count text. E.g.
		// (UPDATE_TYPE_GAMEDATA, 4, 0) formats mzw_clean_gamedata with 4.
		switch (type) {
		case UPDATE_TYPE_PACKAGE:
			if (view != null) {
				String packageTitleStr = view.getResources().getString(
						R.string.mzw_clean_installpackage, size);
				if (doing != 0) {
					if (doing == 1) {
						packageTitleStr = view
								.getResources()
								.getString(
										R.string.mzw_scan_doing,
										view.getResources().getString(
												R.string.mzw_installpackage));
					} else if (doing == 2) {
						packageTitleStr = view
								.getResources()
								.getString(
										R.string.mzw_clean_doing,
										view.getResources().getString(
												R.string.mzw_installpackage));
					}
				}
				((TextView) installpackageTitle
						.findViewById(R.id.mzw_clean_title_txt))
						.setText(packageTitleStr);
			}
			break;
		case UPDATE_TYPE_GAMEDATA:
			if (view != null) {
				String gamedataTitleStr = view.getResources().getString(
						R.string.mzw_clean_gamedata, size);
				if (doing != 0) {
					if (doing == 1) {
						gamedataTitleStr = view
								.getResources()
								.getString(
										R.string.mzw_scan_doing,
										view.getResources().getString(
												R.string.mzw_gamedate));
					} else if (doing == 2) {
						gamedataTitleStr = view
								.getResources()
								.getString(
										R.string.mzw_clean_doing,
										view.getResources().getString(
												R.string.mzw_gamedate));
					}
				}
				((TextView) gamedataTitle
						.findViewById(R.id.mzw_clean_title_txt))
						.setText(gamedataTitleStr);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查看详情列表
	 * 
	 * @param adapter
	 */
	private void showChooseList(final BaseAdapter adapter) {
		startScanDoNotShowEmpty();
		// 显示全部列表对框
		final Dialog d = new Dialog(view.getContext(), R.style.face_dialog);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		final RelativeLayout queryList = (RelativeLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.mzw_clean_choose_list,
						null);
		// Dialog width is the screen width minus 50dp and height is 60% of screen height; on a
		// 1080x1920 screen at density 3 that gives 930 by 1152 pixels.
		int width = (int) (dm.widthPixels - 50 * dm.density);
		int height = dm.heightPixels * 6 / 10;
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(width,
				height);
		lay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		d.setContentView(queryList, lay);

		TextView chooseTitleTxt = (TextView) queryList
				.findViewById(R.id.mzw_clean_choose_title_txt);
		final CheckBox chooseTitleChbox = (CheckBox) queryList
				.findViewById(R.id.mzw_clean_choose_title_chbox);
		// The header checkbox mirrors the adapter's all-checked flag, and the title shows how many
		// rows are still uncleaned.
		if (adapter instanceof GameDataAdapter) {
			chooseTitleChbox
					.setChecked(((GameDataAdapter) adapter).isAllItemChecked);
			if (chooseTitleTxt != null) {
				chooseTitleTxt.setText(view.getContext().getString(
						R.string.mzw_clean_gamedata,
						((GameDataAdapter) adapter).getUncleanedItem()));
			}
		} else if (adapter instanceof PackAdapter) {
			chooseTitleChbox
					.setChecked(((PackAdapter) adapter).isAllItemChecked);
			if (chooseTitleTxt != null) {
				chooseTitleTxt.setText(view.getContext().getString(
						R.string.mzw_clean_installpackage,
						((PackAdapter) adapter).getUncleanedItem()));
			}
		}

		// Toggles every row to the header's state, then refreshes both the section adapter and the
		// dialog's wrapper so both lists redraw.
		chooseTitleChbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter instanceof GameDataAdapter) {
					((GameDataAdapter) adapter).setAllItemChecked(chooseTitleChbox
							.isChecked());
				} else if (adapter instanceof PackAdapter) {
					((PackAdapter) adapter).setAllItemChecked(chooseTitleChbox
							.isChecked());
				}
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
				cleanChooseListAdapter.notifyDataSetChanged();
			}
		});

		final ListView list = (ListView) queryList
				.findViewById(R.id.mzw_clean_choose_list);
		cleanChooseListAdapter = new CleanChooseListAdapter(adapter,
				view.getContext());
		cleanChooseListAdapter.setfChBox(chooseTitleChbox);
		list.setAdapter(cleanChooseListAdapter);
		// The dialog opens only when the list has rows and nothing is running; while busy a toast
		// asks the user to wait and names the running job, with cleaning taking precedence over
		// scanning.
		if (cleanChooseListAdapter.getCount() != 0) {
			if (isCleaning) {
				Toast.makeText(
						fragmentActivity,
						fragmentActivity.getResources().getString(
								R.string.mzw_wait,
								fragmentActivity.getResources().getString(
										R.string.mzw_clean)),
						Toast.LENGTH_SHORT).show();
			} else if (isScaning) {
				Toast.makeText(
						fragmentActivity,
						fragmentActivity.getResources().getString(
								R.string.mzw_wait,
								fragmentActivity.getResources().getString(
										R.string.mzw_scan)),
						Toast.LENGTH_SHORT).show();
			} else {
				d.show();
			}
		} else {
			// With no rows in the choose list, the same busy check applies, and an idle fragment
			// cleans at once with the current checked states instead of showing the dialog.
			if (isCleaning) {
				Toast.makeText(
						fragmentActivity,
						fragmentActivity.getResources().getString(
								R.string.mzw_wait,
								fragmentActivity.getResources().getString(
										R.string.mzw_clean)),
						Toast.LENGTH_SHORT).show();
			} else if (isScaning) {
				Toast.makeText(
						fragmentActivity,
						fragmentActivity.getResources().getString(
								R.string.mzw_wait,
								fragmentActivity.getResources().getString(
										R.string.mzw_scan)),
						Toast.LENGTH_SHORT).show();
			} else {
				// The end listener is stored after the clean starts; when it fires it clears
				// isCleaning, sets the main button to "start scan" and calls the activity's
				// cleanEnd. dataSizeCount restarts at zero for this clean.
				if (adapter instanceof PackAdapter) {
					cleanPack(false);
					if (fragmentActivity != null) {
						CleanFragment.this.dataSizeCount = 0;
						((IndexActivity) fragmentActivity)
								.changeCleanState(R.string.mzw_clean_all);
						cleanPackEnd = new MethodEndListener() {

							@Override
							public void onMethodEnd() {
								isCleaning = false;
								((IndexActivity) fragmentActivity).clean.setText(R.string.mzw_scan_start);
								((IndexActivity) fragmentActivity).cleanEnd();
							}
						};
					}
				} else if (adapter instanceof GameDataAdapter) {
					cleanGameData(false);
					if (fragmentActivity != null) {
						CleanFragment.this.dataSizeCount = 0;
						((IndexActivity) fragmentActivity)
								.changeCleanState(R.string.mzw_clean_all);
						cleanDataEnd = new MethodEndListener() {

							@Override
							public void onMethodEnd() {
								isCleaning = false;
								((IndexActivity) fragmentActivity).clean.setText(R.string.mzw_scan_start);
								((IndexActivity) fragmentActivity).cleanEnd();
							}
						};
					}
				}
			}
		}

		// Cancel only refreshes the section list and closes; checkbox changes made in the dialog
		// stay on the adapter's rows.
		d.setCanceledOnTouchOutside(false);
		// 取消按钮
		Button cancelBtn = (Button) d
				.findViewById(R.id.mzw_clean_choose_btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (d != null && d.isShowing()) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					d.dismiss();
				}
			}
		});
		// 确定按钮
		Button confirmBtn = (Button) d
				.findViewById(R.id.mzw_clean_choose_btn_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int unCheckItem = 0;
				if (adapter instanceof GameDataAdapter) {
					unCheckItem = ((GameDataAdapter) adapter)
							.getUncheckedItem();
				}
				if (adapter instanceof PackAdapter) {
					unCheckItem = ((PackAdapter) adapter).getUncheckedItem();
				}
				// When every row is unchecked the dialog stays open with a hint; an empty adapter
				// also lands here, since 0 unchecked equals a count of 0.
				if (unCheckItem == adapter.getCount()) {
					Toast.makeText(fragmentActivity,
							R.string.mzw_clean_dialog_select_one,
							Toast.LENGTH_SHORT).show();
				} else {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					// Records one analytics event per section, then cleans only the user's
					// selection (cleanAll false) with the same end listener as the no-dialog path,
					// and closes the dialog.
					if (adapter instanceof PackAdapter) {
						MobclickAgent.onEvent(getActivity(),
								UmengEvents.EVENT_CLEAN_PACK);
						cleanPack(false);
						if (fragmentActivity != null) {
							CleanFragment.this.dataSizeCount = 0;
							((IndexActivity) fragmentActivity)
									.changeCleanState(R.string.mzw_clean_all);
							cleanPackEnd = new MethodEndListener() {

								@Override
								public void onMethodEnd() {
									isCleaning=false;
									((IndexActivity) fragmentActivity).clean.setText(R.string.mzw_scan_start);
									((IndexActivity) fragmentActivity).cleanEnd();
								}
							};
						}
					} else if (adapter instanceof GameDataAdapter) {
						MobclickAgent.onEvent(getActivity(),
								UmengEvents.EVENT_CLEAN_GAME_DATA);
						cleanGameData(false);
						if (fragmentActivity != null) {
							CleanFragment.this.dataSizeCount = 0;
							((IndexActivity) fragmentActivity)
									.changeCleanState(R.string.mzw_clean_all);
							cleanDataEnd = new MethodEndListener() {

								@Override
								public void onMethodEnd() {
									isCleaning = false;
									((IndexActivity) fragmentActivity).clean.setText(R.string.mzw_scan_start);
									((IndexActivity) fragmentActivity).cleanEnd();
								}
							};
						}
					}

					if (d != null && d.isShowing())
						d.dismiss();
				}
			}
		});
	}

	/**
	 * gamedata数据为空
	 */
	private void showGamedataEmpty() {
		// Nothing changes until the adapter exists, so before the first scan both views keep their
		// layout state.
		if (gameDataAdapter != null) {// 游戏
			if (gameDataAdapter.getCount() == 0) {
				if (gamedataList != null)
					gamedataList.setVisibility(View.GONE);
				if (gamedataEmpty != null)
					gamedataEmpty.setVisibility(View.VISIBLE);
				if (dataCleanBtn != null) {
					dataCleanBtn.setVisibility(View.GONE);
					dataCleanBtn.setClickable(false);
				}
			} else {
				if (gamedataList != null)
					gamedataList.setVisibility(View.VISIBLE);
				if (gamedataEmpty != null)
					gamedataEmpty.setVisibility(View.GONE);
				if (dataCleanBtn != null) {
					dataCleanBtn.setVisibility(View.VISIBLE);
					dataCleanBtn.setClickable(true);
				}
			}
		}
	}

	/**
	 * package数据为空
	 */
	private void showPackEmpty() {
		// Same rule as showGamedataEmpty, applied to the package section.
		if (packAdapter != null) {
			if (packAdapter.getCount() == 0) {
				if (installpackageList != null)
					installpackageList.setVisibility(View.GONE);
				if (installpackageEmpty != null)
					installpackageEmpty.setVisibility(View.VISIBLE);
				if (packCleanBtn != null) {
					packCleanBtn.setVisibility(View.GONE);
					packCleanBtn.setClickable(false);
				}
			} else {
				if (installpackageList != null)
					installpackageList.setVisibility(View.VISIBLE);
				if (installpackageEmpty != null)
					installpackageEmpty.setVisibility(View.GONE);
				if (packCleanBtn != null) {
					packCleanBtn.setVisibility(View.VISIBLE);
					packCleanBtn.setClickable(true);
				}
			}
		}
	}

	/**
	 * 开始扫描，不显示空视图 当开始扫描或清理时，需不显示空视图
	 */
	private void startScanDoNotShowEmpty() {
		if (installpackageList != null)
			installpackageList.setVisibility(View.VISIBLE);
		if (installpackageEmpty != null)
			installpackageEmpty.setVisibility(View.GONE);
		if (packCleanBtn != null && packAdapter != null) {
			// The clean button is shown only while the adapter reports uncleaned rows; otherwise
			// the empty view is shown again even though the list stays visible, and the button
			// keeps whatever state it had.
			if (packAdapter.getUncleanedItem() != 0) {
				packCleanBtn.setVisibility(View.VISIBLE);
				packCleanBtn.setClickable(true);
			} else {
				if (installpackageEmpty != null)
					installpackageEmpty.setVisibility(View.VISIBLE);
			}
		}

		if (gamedataList != null)
			gamedataList.setVisibility(View.VISIBLE);
		if (gamedataEmpty != null)
			gamedataEmpty.setVisibility(View.GONE);
		// Same rule for the game data section.
		if (dataCleanBtn != null && gameDataAdapter != null) {
			if (gameDataAdapter.getUncleanedItem() != 0) {
				dataCleanBtn.setVisibility(View.VISIBLE);
				dataCleanBtn.setClickable(true);
			} else {
				if (gamedataEmpty != null)
					gamedataEmpty.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 按下时显示PackList
	 */
	private void showPackList() {
		// The error tip belongs to the game data section, so it is hidden whenever the package
		// section is expanded.
		if (showGameDataError)
			gamedataError.setVisibility(View.GONE);
		((ImageView) installpackageTitle
				.findViewById(R.id.mzw_clean_title_icon))
				.setImageResource(R.drawable.mzw_clean_open);
		((ImageView) gamedataTitle.findViewById(R.id.mzw_clean_title_icon))
				.setImageResource(R.drawable.mzw_clean_close);
		// Expands the package section and collapses game data; the title icons swap to show which
		// one is open.
		gamedataFramelayout.setVisibility(View.GONE);
		installpackageFramelayout.setVisibility(View.VISIBLE);
		// Weight 1 lets the expanded section fill the
		// space left over, while the collapsed one wraps only its title.
		LinearLayout.LayoutParams dataLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dataLP.weight = 0;
		gamedataLayout.setLayoutParams(dataLP);
		LinearLayout.LayoutParams pckaLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		pckaLP.weight = 1.0f;
		installpackageLayout.setLayoutParams(pckaLP);
	}

	/**
	 * 按下时显示GameDataList
	 */
	private void showGameDataList() {
		if (showGameDataError)
			gamedataError.setVisibility(View.VISIBLE);
		((ImageView) installpackageTitle
				.findViewById(R.id.mzw_clean_title_icon))
				.setImageResource(R.drawable.mzw_clean_close);
		((ImageView) gamedataTitle.findViewById(R.id.mzw_clean_title_icon))
				.setImageResource(R.drawable.mzw_clean_open);
		// Mirror of showPackList: game data expands, packages collapse to their title.
		installpackageFramelayout.setVisibility(View.GONE);
		gamedataFramelayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams pckaLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pckaLP.weight = 0;
		installpackageLayout.setLayoutParams(pckaLP);
		LinearLayout.LayoutParams dataLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		dataLP.weight = 1.0f;
		gamedataLayout.setLayoutParams(dataLP);
	}

	/**
	 * 加载清理动画
	 */
	private void cleanAnimationStart() {
		if (fragmentActivity != null) {
			// The animation is loaded once, given a linear interpolator and reused; later calls
			// change nothing.
			if (cleanAnimation == null) {
				cleanAnimation = AnimationUtils.loadAnimation(
						fragmentActivity, R.anim.mzw_clean_icon);
				LinearInterpolator lir = new LinearInterpolator();
				cleanAnimation.setInterpolator(lir);
			}
		}
	}

	/**
	 * Cancels the loaded animation; before the first load, or without an activity, it does
	 * nothing.
	 */
	public void cleanAnimationEnd() {
		if (fragmentActivity != null) {
			if (cleanAnimation != null) {
				cleanAnimation.cancel();
			}
		}
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// =============================游戏存档监听器=======================================
		scanDataListener = new CleanListener() {
			// Count of game data rows found in the current scan, used for the title; each listener
			// object keeps its own copy.
			int itemCount = 0;
			@Override
			public void onStart() {
				itemCount = 0;
				dataProgressBar.setProgress(0);
				updateViewSize(UPDATE_TYPE_GAMEDATA, itemCount, 1);
			}

			@Override
			public void onProgress(Object o) {
				// The one-argument progress call carries status text for the activity. Once mStop
				// is set, the next such call settles the section with the count reached so far,
				// without calling scanDataEnd.
				if (!mStop) {
					if (fragmentActivity != null
							&& ((IndexActivity) fragmentActivity).cleanStateContent != null){
						((IndexActivity) fragmentActivity).cleanStateContent
						.setText(o.toString());
					}
				} else {
					onScanDataEnd(itemCount);
				}
			}

			@Override
			public void onProgress(Object obj, int total, int curent, long size) {
				if (!mStop) {
					if (gamedataList != null)
						gamedataList.setVisibility(View.VISIBLE);
					if (gamedataEmpty != null)
						gamedataEmpty.setVisibility(View.GONE);
					if (dataCleanBtn != null) {
						dataCleanBtn.setVisibility(View.VISIBLE);
						dataCleanBtn.setClickable(true);
					}
					// Percent of items processed: curent 3 of total 12 gives 25.
					dataProgressBar.setProgress(curent * 100 / total);
					if (obj != null) {
						dataSizeCount += ((GameDataDicItem) obj).getSize();
						// The count is read before the insert below, so adding one gives the count
						// after it: with 4 rows present the title shows 5.
						itemCount = gameDataAdapter.getCount() + 1;
						updateViewSize(UPDATE_TYPE_GAMEDATA, itemCount, 1);
						((GameDataDicItem) obj).setCleaned(-1);
						((GameDataDicItem) obj).setChecked(false);
						// New items go in at position 0, so the newest is listed first; each
						// starts unchecked and in state -1.
						gameDataAdapter.insert((GameDataDicItem) obj, 0);
					}
				}
			}

			@Override
			public void onEnd(int code) {
				// Settles the section UI first, then runs whichever end listener startScan stored,
				// which may start the package scan.
				onScanDataEnd(code);
				if (scanDataEnd != null) {
					scanDataEnd.onMethodEnd();
				}
			}
			
			// Sets the final title, chooses list or empty view, resets the bar, and expands game
			// data if it found rows, otherwise the package section.
			private void onScanDataEnd(int code) {
				updateViewSize(UPDATE_TYPE_GAMEDATA, itemCount, 0);
				showGamedataEmpty();
				dataProgressBar.setProgress(100);
				dataProgressBar.setProgress(0);
				if (gameDataAdapter != null && gameDataAdapter.getCount() == 0) {
					showPackList();
				}else{
					showGameDataList();
				}
			}

			@Override
			public void onError(int code) {
				showGamedataEmpty();
				// Only 20002 does more than update the empty view: it forces the data view to show
				// its content and, if enabled, the error tip.
				switch (code) {
				case 20002:
					((DataView) gamedataList).showContentView();
					if (showGameDataError)
						gamedataError.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

		};

		// =============================安装包监听器=======================================
		scanPackListener = new PackScanListener() {
			// Tracks packAdapter's size after each accepted package, for the section title.
			int itemCount = 0;
			@Override
			public void onScanStart(InstallPackScanBean bean) {
				itemCount = 0;
				// View updates in this listener are posted with runOnUiThread, which runs them on
				// the main thread.
				super.onScanStart(bean);
				if (fragmentActivity != null)
					fragmentActivity.runOnUiThread(new Runnable() {
						public void run() {
							packProgressBar.setProgress(0);
							updateViewSize(UPDATE_TYPE_PACKAGE, itemCount, 1);
						}
					});
			}

			@Override
			public void onScaning(final InstallPackScanBean bean) {
				super.onScaning(bean);
				if (fragmentActivity != null) {
					fragmentActivity
							.runOnUiThread(new Runnable() {
								public void run() {
									// mStop is checked when the runnable runs, not when the
									// callback arrives; if set, the section is ended instead.
									// Progress example: file 30 of 120 gives 25.
									if (!mStop) {
										int progress = bean
												.getCurrentFileCount();
										int total = bean.getFileCount();
										packProgressBar
												.setProgress(progress * 100
														/ total);
										InstallPackage pack = bean
												.getCurrentPackage();
										if (pack != null) {
											String pathString = pack
													.getSavePath();
											((IndexActivity) fragmentActivity).cleanStateContent
													.setText(pathString);
										}
									} else {
										onScanPackEnd();
									}
								}
							});
				}
			}

			// Only packages larger than the clean_pack_size_standard integer resource are listed;
			// with a threshold of 1000, a size of 1000 is skipped. The size is added to
			// dataSizeCount on the calling thread, while the row is added later on the main
			// thread, and not at all if mStop is set by then.
			@Override
			public synchronized void onScanedOne(Nop nop) {
				final InstallPackage pack = (InstallPackage) nop;
				long size = pack.getSize();
				int clean_pack_size_standard = fragmentActivity.getResources().getInteger(
						R.integer.clean_pack_size_standard);
				if (size > clean_pack_size_standard) {
					dataSizeCount += pack.getSize();
					if (fragmentActivity != null)
						fragmentActivity.runOnUiThread(new Runnable() {
							public void run() {
								if (!mStop) {
									pack.setCleaned(-1);
									packAdapter.add(pack);
									itemCount = packAdapter.getCount();
									updateViewSize(UPDATE_TYPE_PACKAGE, itemCount, 1);
								}
							}
						});
				}
			}

			// Ends the section and then runs scanPackEnd on the main thread, which may start the
			// game data scan.
			@Override
			public void onScanComplte(InstallPackScanBean bean) {
				super.onScanComplte(bean);
				if (fragmentActivity != null) {
					fragmentActivity
							.runOnUiThread(new Runnable() {
								public void run() {
									onScanPackEnd();
									if (scanPackEnd != null) {
										scanPackEnd.onMethodEnd();
									}
								}
							});
				}
			}
			
			// Cancels the scanner, resets the bar and title, clears isScaning and picks list or
			// empty view. The main button switches to "clean all" only if it still reads "stop
			// scan", so text set by another path is kept.
			private void onScanPackEnd(){
				if (packScaner != null) {
					packScaner.cancel();
				}
				packProgressBar.setProgress(0);
				updateViewSize(UPDATE_TYPE_PACKAGE, itemCount, 0);
				isScaning = false;
				showPackEmpty();
				if (fragmentActivity != null
						&& ((IndexActivity) fragmentActivity).clean
								.getText()
								.equals(fragmentActivity
										.getResources()
										.getString(
												R.string.mzw_scan_stop))) {
					((IndexActivity) fragmentActivity).clean
							.setText(R.string.mzw_clean_all);
				}
			}
		};

		// =============================游戏存档清理监听器======================================
		cleanDataListener = new CleanListener() {
			// itemCount holds the remaining count from the last progress call; unCleanedItem is
			// the adapter's uncleaned count and drives the title and the clean button.
			int itemCount = 0;
			int unCleanedItem = 0;

			public void onStart() {
				// 启动清理动画
				CleanFragment.this.cleanAnimationStart();
				updateViewSize(UPDATE_TYPE_GAMEDATA, itemCount, 2);
				if (gameDataAdapter != null)
					gameDataAdapter.notifyDataSetChanged();
			}

			public void onProgress(Object o) {
				if (fragmentActivity != null
						&& ((IndexActivity) fragmentActivity).cleanStateContent != null) {
					((IndexActivity) fragmentActivity).cleanStateContent
							.setText((String) o);
				}
			}

			// if object is GameDataDicItem
			public void onProgress(Object object, int total, int itemPos, long item_size) {
				// Each reported item is marked -2, so it no longer matches the 11001 filter used
				// to build clean lists.
				if(object!=null)
					((GameDataDicItem) object).setCleaned(-2);
				dataSizeCount += item_size;
				if (dataProgressBar != null && total != 0) {
					dataProgressBar.setProgress(itemPos * 100 / total);
				}
				
				// Remaining items: total 10 at itemPos 4 leaves 6, and the bar shows 40.
				itemCount = total - itemPos;
				if (gameDataAdapter != null){
					unCleanedItem = gameDataAdapter.getUncleanedItem();
				}
				updateViewSize(UPDATE_TYPE_GAMEDATA, unCleanedItem, 2);
				if (gameDataAdapter != null) {
					gameDataAdapter.notifyDataSetChanged();
				}
			}

			// Shows itemCount, the remaining count from the last progress call, not the adapter's
			// uncleaned count.
			public void onError(int code) {
				updateViewSize(UPDATE_TYPE_GAMEDATA, itemCount, 0);
			}

			public void onEnd(int code) {
				cleanAnimationEnd();
				updateViewSize(UPDATE_TYPE_GAMEDATA, unCleanedItem, 0);
				// The stored end listener runs before the main button text is set below, so the
				// text chosen from code replaces any text the listener set.
				if (cleanDataEnd != null) {
					cleanDataEnd.onMethodEnd();
				}
				if (dataProgressBar != null)
					dataProgressBar.setProgress(0);
				
				if (fragmentActivity != null) {
					// CODE_CLEAN_END returns the main button to "start scan". Any other code
					// leaves it at "clean all".
					if (code == IClean.CODE_CLEAN_END) {
						((IndexActivity) fragmentActivity).clean
								.setText(R.string.mzw_scan_start);
					} else {
						((IndexActivity) fragmentActivity).clean
								.setText(R.string.mzw_clean_all);
					}
				}

				// With nothing uncleaned left the button becomes INVISIBLE, which keeps its space,
				// unlike the GONE used by showGamedataEmpty.
				if (unCleanedItem == 0 && (dataCleanBtn != null)) {
					dataCleanBtn.setVisibility(View.INVISIBLE);
					dataCleanBtn.setClickable(false);
				}
			}
		};

		// =============================安装包清理监听器======================================
		cleanPackListener = new CleanListener() {
			// Same bookkeeping as the game data cleaner listener, applied to packAdapter and the
			// package bar.
			int itemCount = 0;
			int unCleanedItem = 0;

			public void onStart() {
				// 启动清理动画
				cleanAnimationStart();
				updateViewSize(UPDATE_TYPE_PACKAGE, itemCount, 2);
				if (packAdapter != null)
					packAdapter.notifyDataSetChanged();
			}

			public void onProgress(Object o) {
				if (fragmentActivity != null
						&& ((IndexActivity) fragmentActivity).cleanStateContent != null) {
					((IndexActivity) fragmentActivity).cleanStateContent
							.setText((String) o);
				}
			}

			// if object is InstallPackage
			public void onProgress(Object object, int total, int itemPos, long item_size) {
				if(object!=null)
					((InstallPackage) object)
						.setCleaned(-2);
				// Each reported package is marked -2, its size added, and the bar set from itemPos
				// over total, skipped when total is 0.
				dataSizeCount += item_size;
				if (packProgressBar != null && total != 0) {
					packProgressBar.setProgress(itemPos * 100 / total);
				}

				itemCount = total - itemPos;
				if (packAdapter != null)
					unCleanedItem = packAdapter.getUncleanedItem();
				updateViewSize(UPDATE_TYPE_PACKAGE, unCleanedItem, 2);
				if (packAdapter != null) {
					packAdapter.notifyDataSetChanged();
				}
			}

			// Unlike the data cleaner, the error title shows the adapter's uncleaned count.
			public void onError(int code) {
				updateViewSize(UPDATE_TYPE_PACKAGE, unCleanedItem, 0);
			}

			public void onEnd(int code) {
				cleanAnimationEnd();
				updateViewSize(UPDATE_TYPE_PACKAGE, unCleanedItem, 0);
				// As in the data cleaner, the end listener runs before the button text below, so
				// the text chosen from code wins.
				if (cleanPackEnd != null) {
					cleanPackEnd.onMethodEnd();
				}
				if (packProgressBar != null)
					packProgressBar.setProgress(0);
				if (fragmentActivity != null) {
					if (code == IClean.CODE_CLEAN_END) {
						((IndexActivity) fragmentActivity).clean
								.setText(R.string.mzw_scan_start);
					} else {
						((IndexActivity) fragmentActivity).clean
								.setText(R.string.mzw_clean_all);
					}
				}
				if (unCleanedItem == 0 && (packCleanBtn != null)) {
					packCleanBtn.setVisibility(View.INVISIBLE);
					packCleanBtn.setClickable(false);
				}
			}
		};

	}

	/**
	 * 初始化清理按钮及itmes进度
	 */
	private void initCleanBtnAndItemsProgressBg() {
		// Both sections reuse one title layout, so the same child ids are looked up inside each
		// section's title or layout view.
		packProgressBar = (ProgressBar) installpackageTitle
				.findViewById(R.id.mzw_clean_title_progressbar);
		installpackageTitle.findViewById(R.id.mzw_clean_title_click)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clicking a closed title opens that section; clicking an open one
						// switches to the other, so exactly one section stays expanded.
						if (!installpackageFramelayout.isShown()) {
							showPackList();
						} else {
							showGameDataList();
						}
					}
				});

		dataProgressBar = (ProgressBar) gamedataTitle
				.findViewById(R.id.mzw_clean_title_progressbar);
		gamedataTitle.findViewById(R.id.mzw_clean_title_click)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!gamedataFramelayout.isShown()) {
							showGameDataList();
						} else {
							showPackList();
						}
					}
				});

		// Each clean button opens the choose dialog for its own section's adapter.
		packCleanBtn = installpackageLayout
				.findViewById(R.id.mzw_clean_title_btn);
		packCleanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooseList(packAdapter);
			}
		});

		dataCleanBtn = gamedataLayout.findViewById(R.id.mzw_clean_title_btn);
		dataCleanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChooseList(gameDataAdapter);
			}
		});

	}

}
