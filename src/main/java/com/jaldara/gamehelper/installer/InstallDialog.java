/*
 * Drives one reusable Android dialog through the install, reinstall, uninstall, delete and setup
 * screens for game packages. The contentType field selects the body, and notifyTitleView,
 * notifyContentView and notifyBottomView rebuild the title, the content area and the button row.
 * The setDialog...Mode methods set the title, body and buttons and then show the dialog; the
 * addContentView overloads store a mode's data and register this object with the install manager
 * or a new uninstaller. Progress and results come back through the listener callbacks, which
 * update shared views and, in batch modes, start the next queued item. Buttons are dispatched by
 * comparing their label text with string resources, and a stored dialog_key flag decides whether a
 * rooted device sees the one-time setup page first.
 */
package com.jaldara.gamehelper.installer;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.installer.domain.GameInfo;
import com.jaldara.gamehelper.installer.domain.InstallPackage;
import com.jaldara.gamehelper.utils.InstallTools;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.lib.config.ConfigConstants;
import com.jaldara.lib.config.MzwConfig;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.installer.gpk.domain.Mainifest;
import com.jaldara.lib.installer.newgpk.NewInstallListener;
import com.jaldara.lib.installer.uninstall.impl.UninstallImpl;
import com.jaldara.lib.manager.DownloadStatus;
import com.jaldara.lib.manager.InstallManagerImpl;
import com.jaldara.lib.manager.ManagerBean;
import com.jaldara.lib.utils.FileUtils;
import com.jaldara.lib.utils.GeneralUtils;
import com.jaldara.lib.utils.PreferencesUtils;
import com.jaldara.lib.utils.RootUtils;
import com.jaldara.lib.utils.SDCardUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 安装,卸载时显示的对话框
 */
public class InstallDialog implements NewInstallListener<ManagerBean>, UninstallImpl.AsyncUninstallListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Context context;

	private String titleStr;
	private List<GameInfo> infoList;
	private String contentStr;
	private List<InstallPackage> batchInstallLists;
	private List<InstallPackage> batchDeleteLists;
	private String[] btnContents;
	private Handler handler;
	private LayoutInflater inflater;
	private Dialog dialog;
	private DialogButtonCallBack btnCallBack;
	private DeleteNotifyViewCallBack deleteCallBack;
	private InstallNotifyCallBack installCallBack;
	private UninstallNotifyViewCallBack uninstallCallBack;
	private InstallManagerImpl installManager;
	private View batchInstallView;
	private InstallPackage pack;
	/**
	 * Beans of the current batch install that have not been started yet. The head is removed as
	 * soon as it is passed to the install manager, so the size is the number of packages still
	 * waiting.
	 */
	private LinkedList<ManagerBean> queue;
	/**
	 * Bean of the single install started from this dialog. The single-install Cancel branch uses
	 * it to ask whether the install is running and to stop it.
	 */
	private ManagerBean singleBean;
	private ManagerBean batchInstallCurrentBean;
	/**
	 * Bean currently installing in batch mode. onSuccess replaces it with the next queued bean,
	 * and batch Cancel stops it.
	 */
	private ManagerBean batchCurrentBean;
	private GameInfo gameInfo;
	private MzwConfig config;
	/**
	 * Only notifyContentView's single-install branch reads this. When it is true, building that
	 * body also starts the install. Nothing in this class sets it back to false.
	 */
	private boolean atOneceInvoke;
	private TextView dialog_title;
	private ViewGroup dialog_content;
	private ViewGroup dialog_bottom;
	private List<InstallPackage> deleteLists;
	private TextView textContent;
	/**
	 * Games of a batch uninstall not yet handed to the uninstaller. It is filled from infoList,
	 * and each game is removed right after its uninstall is started.
	 */
	private Queue<GameInfo> uninstallQueue;
	private ImageView icon;
	private TextView name;
	private TextView size;
	private TextView path;
	private TextView type;
	private TextView version;
	private TextView batch_plan;
	private ImageView batch_icon;
	private TextView batch_name;
	private ProgressBar progressBar;
	private TextView progress_info;
	private UninstallImpl unInstaller;
	private TextView uninstallInfo;

	private View view;
	private TextView dialog_set1;
	private TextView dialog_set2;
	private ProgressBar batch_progress;
	/**
	 * Progress row inflated on first need and then reused by single install, single uninstall and
	 * onProgressChanging. It is added to the content area only while it is not on screen.
	 */
	private ViewGroup progress_layout;
	private GameInfo batchCurrentGameInfo;
	/**
	 * Selects which body notifyContentView builds. It also decides what each button and each
	 * install or uninstall callback does, so it is often switched before or after a mode call.
	 */
	private DialogContentType contentType;

	private InstallPackage firstPack;
	/**
	 * Cleared by batch Cancel so that onSuccess closes the dialog instead of installing the next
	 * package. setDialogBatchInstallMode sets it back to true.
	 */
	private boolean install_go_on = true;
	/**
	 * Optional hook that dismiss() runs before the dialog closes.
	 */
	private OnDismiss onDismiss;

	/**
	 * Inflates the given layout as the dialog root and looks up its title, content and bottom
	 * containers. The Handler is bound to the calling thread's Looper, and the batch-delete
	 * callbacks post their view updates to it, so the constructor must run on a thread with a
	 * Looper, normally the UI thread.
	 */
	public InstallDialog(Context context, int rootView, DialogButtonCallBack btnCallBack) {

		this.context = context;
		handler = new Handler();
		this.btnCallBack = btnCallBack;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(rootView, null);

		dialog = new Dialog(context, R.style.GpkInstallDialog);
		dialog.setContentView(view);
		// Back press cannot close the dialog, so it closes only through dismiss(), whether the
		// user picks a button or a callback finishes the work.
		dialog.setCancelable(false);

		// 初始化config
		// The shared config has to be initialised here, because onCheckedChanged writes the
		// setup-page checkbox values into it.
		config = MzwConfig.getInstance();
		config.init(context, MzwConfig.SRC_MZW);

		initView();
	}

	/**
	 * 设置dialog标题
	 * 
	 * @param strId
	 */
	public void setTitle(int strId) {
		this.titleStr = context.getResources().getString(strId);
		notifyTitleView();
	}

	/**
	 * 设置dialog标题
	 * 
	 * @param str
	 */
	public void setTitle(String str) {
		this.titleStr = str;
		notifyTitleView();
	}

	/**
	 * 设置dialog按钮的名字
	 * 
	 * @param strs
	 */
	public void setBtnContents(String[] strs) {
		// Replaces the button row at once. An empty array leaves the current buttons in place,
		// because notifyBottomView returns early on it.
		this.btnContents = strs;
		notifyBottomView();
	}

	/**
	 * 设置是否立即开始安装
	 * 
	 * @param isSilent
	 */
	public void setAtOneceInvoke(boolean isSilent) {
		this.atOneceInvoke = isSilent;
	}

	/**
	 * 显示dialog
	 */
	public void show() {

		dialog.show();

	}

	/**
	 * 是否显示
	 * 
	 * @return
	 */
	public boolean isShown() {

		return dialog.isShowing();
	}

	/**
	 * 关闭dialog
	 */
	public void dismiss() {
		// The hook runs before Dialog.dismiss(), so at that point isShown() still reports true.
		if (onDismiss != null) {
			onDismiss.onDismiss();		}
		dialog.dismiss();
	}

	/**
	 * 给自定义布局中添加viewgroup
	 */
	public void addContentView(DialogContentType contentType, InstallPackage pack, String content) {
		// The install manager must be set here, before notifyContentView runs, because the
		// single-install branch asks it for running beans and may start an install. Registering
		// this object makes onPrepare, onProgress, onSuccess, onError and onCancel arrive here.
		this.contentType = contentType;
		this.pack = pack;
		this.contentStr = content;
		installManager = InstallManagerImpl.getInstance(context);
		installManager.registerListener(this);
		notifyContentView();
	}

	public void addContentView(DialogContentType contentType, List<GameInfo> infoList, String content, boolean isDelete) {
		this.contentType = contentType;
		this.infoList = infoList;
		this.contentStr = content;
		// A new uninstaller is created on each call, with this dialog as its listener.
		// notifyContentView's batch-uninstall branch then starts the first uninstall right away.
		unInstaller = new UninstallImpl(context);
		unInstaller.setListener(this);
		notifyContentView();
	}

	public void addContentView(DialogContentType contentType, List<InstallPackage> lists, String content) {
		this.contentType = contentType;
		// notifyContentView's batch branch builds the queue from this list and installs the first
		// package, so the list and the manager must be set before it runs.
		batchInstallLists = lists;
		this.contentStr = content;
		installManager = InstallManagerImpl.getInstance(context);
		installManager.registerListener(this);
		notifyContentView();
	}

	public void addContentView(DialogContentType contentType, GameInfo gameInfo, String info) {
		this.contentType = contentType;
		// Stores the game that the single-uninstall body shows and that the Uninstall button
		// passes to the uninstaller. Nothing is uninstalled until that button is clicked.
		this.gameInfo = gameInfo;
		this.contentStr = info;
		unInstaller = new UninstallImpl(context);
		unInstaller.setListener(this);
		notifyContentView();
	}

	/**
	 * Deleting starts at once, before the text body is built. The deleter's callbacks post to the
	 * handler so they touch views on its thread. onDelete writes a counter, for example (2/5)
	 * after two of five packages, and onDeleted hands the deleted files to the caller, closes the
	 * dialog and shows a toast.
	 */
	public void addContentView(DialogContentType contentType, final List<InstallPackage> lists, String content, final DeleteNotifyViewCallBack callBack) {
		this.contentType = contentType;
		batchDeleteLists = lists;
		this.contentStr = content;
		// 开始删除
		FileDeleter fd = new FileDeleter(new FileDeleter.OnDeleteListener() {
			@Override
			public void onProgress(int location, int current, int total) {

			}

			@Override
			public void onDeleted(final List<File> list) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onNotifyView(list);
						dismiss();
						Toast.makeText(context, R.string.mzw_installer_dialog_batch_deleted, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onDelete(final int count) {
				// The counter is written only when a text body already exists. This method builds
				// its own text body only after fd.delete() returns.
				if (textContent != null) {
					System.out.println(count);
					handler.post(new Runnable() {
						@Override
						public void run() {
							textContent.setText(context.getString(R.string.mzw_installer_dialog_batch_delete, "(" + count + "/" + lists.size() + ")"));
						}
					});
				}
			}

			@Override
			public void onProgress(int total) {
			}
		});
		// 遍历保存路径
		for (InstallPackage pack : lists) {

			// Each package adds its save path, and the deleter removes them all when delete() is
			// called below.
			fd.addDir(pack.getSavePath());
		}
		fd.delete();
		notifyContentView();
	}

	public void addContentView(DialogContentType contentType, String content) {
		// Text and setup bodies need only a type and a string. No install or uninstall listener is
		// registered here.
		this.contentType = contentType;
		this.contentStr = content;
		notifyContentView();
	}

	/**
	 * 以单包安装模式显示
	 * 
	 * @param installPackage
	 */
	public void setDialogSingleInstallMode(InstallPackage installPackage, InstallNotifyCallBack callBack) {
		// The package info screen is shown when the setup page has been seen before (dialog_key is
		// true) or the device has no root. Otherwise the setup page comes first, and its Start
		// button calls this method again with atOneceInvoke set. By then dialog_key has been saved
		// as true, so the first branch runs and the install starts while the info body is built.
		pack = installPackage;
		installCallBack = callBack;
		boolean showenPropertis = PreferencesUtils.loadPrefBoolean(context, "dialog_key", false);
		if (showenPropertis || !RootUtils.haveRoot()) {
			this.setTitle(R.string.mzw_installer_dialog_install_warnning);
			addContentView(DialogContentType.singleInstallContent, installPackage, null);
			this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_cancel), context.getString(R.string.mzw_installer_dialog_delete),
					context.getString(R.string.mzw_installer_dialog_install) });
			if (!dialog.isShowing()) {
				show();
			}
		} else {
			// The setup body is built under setContent. contentType is then set back to
			// singleInstallContent, so Start resumes a single install and Cancel takes the
			// single-install branch.
			contentType = DialogContentType.setContent;
			this.setDialogSetMode();
			contentType = DialogContentType.singleInstallContent;
		}

	}

	/**
	 * Same flow as setDialogSingleInstallMode, but the button row offers only Cancel and Install,
	 * with no Delete button.
	 */
	public void setDialogSingleInstallThunderMode(InstallPackage installPackage, InstallNotifyCallBack callBack) {

		pack = installPackage;
		installCallBack = callBack;
		boolean showenPropertis = PreferencesUtils.loadPrefBoolean(context, "dialog_key", false);
		if (showenPropertis || !RootUtils.haveRoot()) {
			this.setTitle(R.string.mzw_installer_dialog_install_warnning);
			addContentView(DialogContentType.singleInstallContent, installPackage, null);
			this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_cancel), context.getString(R.string.mzw_installer_dialog_install) });
			if (!dialog.isShowing()) {
				show();
			}
		} else {
			contentType = DialogContentType.setContent;
			this.setDialogSetMode();
			contentType = DialogContentType.singleInstallContent;
		}
	}

	/**
	 * Same flow again, with a Reinstall label. The shared click code treats Reinstall like Install
	 * and only records a different analytics event.
	 */
	public void setDialogSingleReInstallMode(InstallPackage installPackage, InstallNotifyCallBack callBack) {
		pack = installPackage;
		installCallBack = callBack;
		boolean showenPropertis = PreferencesUtils.loadPrefBoolean(context, "dialog_key", false);
		if (showenPropertis || !RootUtils.haveRoot()) {
			this.setTitle(R.string.mzw_installer_dialog_install_warnning);
			addContentView(DialogContentType.singleInstallContent, installPackage, null);
			this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_cancel), context.getString(R.string.mzw_installer_dialog_delete), context.getString(R.string.mzw_installer_dialog_reinstall) });
			if (!dialog.isShowing()) {
				show();
			}
		} else {
			contentType = DialogContentType.setContent;
			this.setDialogSetMode();
			contentType = DialogContentType.singleInstallContent;
		}
	}

	/**
	 * 以单包卸载的模式显示
	 * 
	 * @param gameInfo
	 */
	public void setDialogSingleunInstallMode(GameInfo gameInfo, UninstallNotifyViewCallBack callBack) {
		// Shows the game's info with Cancel and Uninstall. The uninstall starts only when
		// Uninstall is clicked, and onComplete then closes the dialog and reports the game.
		uninstallCallBack = callBack;
		this.setTitle(R.string.mzw_installer_dialog_install_warnning);
		addContentView(DialogContentType.singleunInstall, gameInfo, null);
		this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_cancel), context.getString(R.string.mzw_installer_dialog_uninstall) });
		if (!dialog.isShowing()) {
			show();
		}
	}

	/**
	 * 以批量卸载的模式显示
	 */
	public void setDialogBatchunInstallMode(List<GameInfo> list, UninstallNotifyViewCallBack callBack) {
		// Unlike the single mode, the first uninstall starts while the body is built, so Cancel is
		// the only button. Cancel closes the dialog, and onComplete starts no further game once
		// the dialog is closed.
		uninstallCallBack = callBack;
		this.setTitle(R.string.mzw_installer_dialog_install_warnning);
		addContentView(DialogContentType.batchunInstall, list, null, false);
		this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_cancel) });
		if (!dialog.isShowing()) {
			show();
		}
	}

	/**
	 * 以单包删除模式显示
	 * 
	 * @param installPackage
	 */
	public void setDialogSingleDeleteMode(InstallPackage installPackage) {
		// The package overload also registers this dialog with the install manager. The Delete
		// button then deletes the package's save path and passes the button, tagged with the
		// package, to btnCallBack.
		this.setTitle(R.string.mzw_installer_dialog_install_warnning);
		addContentView(DialogContentType.singleDeleteContent, installPackage, null);
		this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_cancel), context.getString(R.string.mzw_installer_dialog_delete) });
		if (!dialog.isShowing()) {
			show();
		}
	}

	/**
	 * 以多个安装包批量安装模式显示
	 * 
	 * @param lists
	 */
	public void setDialogBatchInstallMode(List<InstallPackage> lists, InstallNotifyCallBack callBack) {
		// install_go_on is reset so that a batch started after an earlier cancel runs through all
		// of its packages. When the info screen is allowed, building the batch body installs the
		// first package at once.
		install_go_on = true;
		batchInstallLists = lists;
		installCallBack = callBack;
		boolean showenPropertis = PreferencesUtils.loadPrefBoolean(context, "dialog_key", false);
		if (showenPropertis || !RootUtils.haveRoot()) {
			this.setTitle(R.string.mzw_installer_dialog_install_warnning);
			addContentView(DialogContentType.batckInstallContent, lists, null);
			this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_cancel) });
			if (!dialog.isShowing()) {
				show();
			}
		} else {
			// Same setup-page fallback as the single mode. Here contentType is set back to
			// batckInstallContent, so Start re-enters this method and Cancel closes the dialog
			// because queue is still null.
			contentType = DialogContentType.setContent;
			this.setDialogSetMode();
			contentType = DialogContentType.batckInstallContent;
		}
	}

	/**
	 * 以删除验证模式显示
	 * 
	 * @param lists
	 */
	public void setDialogBatchDeleteVerifyMode(List<InstallPackage> lists, DeleteNotifyViewCallBack callBack) {
		// Shows a confirmation text containing the list size. Delete then sees installedContent
		// with deleteLists set, switches to setDialogBatchDeleteMode and clears deleteLists, so
		// the same list is not passed again.
		deleteLists = lists;
		deleteCallBack = callBack;
		this.setTitle(R.string.mzw_installer_dialog_install_warnning);
		addContentView(DialogContentType.installedContent, context.getString(R.string.mzw_installer_dialog_batch_delete_verfy, lists.size()));
		this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_cancel), context.getString(R.string.mzw_installer_dialog_delete) });
		if (!dialog.isShowing()) {
			show();
		}
	}

	/**
	 * 以多个删除模式显示
	 * 
	 * @param lists
	 */
	public void setDialogBatchDeleteMode(List<InstallPackage> lists, DeleteNotifyViewCallBack callBack) {
		// The deletion is already running inside addContentView by the time the title and the lone
		// Cancel button are set.
		this.setTitle(R.string.mzw_installer_dialog_install_warnning);
		addContentView(DialogContentType.batchDeleteContent, lists, null, callBack);
		this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_cancel) });
		if (!dialog.isShowing()) {
			show();
		}
	}

	/**
	 * 以文本内容模式显示,单包安装时使用
	 */
	public void setDialogTextContentMode() {
		// onSuccess shows this after a single install. With contentType set to installedContent,
		// Start launches the app through pack's package name.
		this.setTitle(R.string.mzw_installer_dialog_install_warnning);
		addContentView(DialogContentType.installedContent, context.getString(R.string.mzw_installer_dialog_installed));
		this.setBtnContents(new String[] { context.getString(R.string.mzw_cancel), context.getString(R.string.mzw_installer_dialog_start) });
		if (!dialog.isShowing()) {
			show();
		}
	}

	/**
	 * 以文本内容模式显示,多包安装时使用
	 */
	public void setDialogTextContentBatchMode() {
		// Shown when a batch queue runs empty. Its OK button only closes the dialog.
		this.setTitle(R.string.mzw_installer_dialog_install_warnning);
		addContentView(DialogContentType.installedContent, context.getString(R.string.mzw_installer_dialog_installed));
		this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_okey) });
		if (!dialog.isShowing()) {
			show();
		}
	}

	/**
	 * 以文本内容模式显示
	 */
	public void setDialogUninstalledMode() {
		this.setTitle(R.string.mzw_installer_dialog_install_warnning);
		addContentView(DialogContentType.singleunInstall, context.getString(R.string.mzw_installer_dialog_uninstalled));
		this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_okey) });
		if (!dialog.isShowing()) {
			show();
		}
	}

	/**
	 * 以静默安装设置模式显示
	 */
	public void setDialogSetMode() {

		// The buttons are set before the body, and contentType is then forced to
		// singleInstallContent. Callers that need batch behaviour restore contentType after this
		// returns, as setDialogBatchInstallMode does.
		this.setTitle(R.string.mzw_installer_dialog_install_set);
		this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_cancel), context.getString(R.string.mzw_installer_dialog_start) });
		addContentView(DialogContentType.setContent, (String) null);
		notifyTitleView();

		// Leaving singleInstallContent here makes Start resume a single install. Cancel then
		// closes the dialog when no install of its own is running.
		contentType = DialogContentType.singleInstallContent;
		if (!dialog.isShowing()) {
			show();
		}
	}

	/**
	 * 更新进度
	 * 
	 * @param progress
	 */
	public void onProgressChanging(ManagerBean bean, int progress) {
		// The progress layout is inflated lazily and reused. It is attached to the content area
		// only while it is not on screen, so repeated progress events do not add it twice. A batch
		// keeps its own bar and its mode.
		boolean batch = contentType.equals(DialogContentType.batckInstallContent);
		// In batch mode the batch body's own bar and text are used, so no progress row is inflated
		// or added.
		if (progress_layout == null && !batch) {
			progress_layout = (ViewGroup) inflater.inflate(R.layout.mzw_installer_dialog_progress, null);
			progressBar = (ProgressBar) progress_layout.findViewById(R.id.mzw_installer_dialog_progress);
			progress_info = (TextView) progress_layout.findViewById(R.id.mzw_installer_dialog_progress_info);
		}

		if (!batch && !progress_layout.isShown()) {
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			dialog_content.addView(progress_layout, par);
			// 添加进度布局后切换为单包安装模式
			contentType = DialogContentType.singleInstallContent;
			singleBean = bean;
			progress_layout.setVisibility(View.VISIBLE);
			// 更新按钮
			this.setBtnContents(new String[] { context.getResources().getString(R.string.mzw_installer_dialog_cancel) });

		}
		// Real progress ends any indeterminate state set by onPrepare or onInstallApk. The text is
		// the formatted string with a percent sign appended, so a value of 42 ends in 42%.
		progressBar.setIndeterminate(false);
		progressBar.setProgress(progress);
		progress_info.setText(context.getString(R.string.mzw_dialog_proinfo, progress) + "%");
		System.out.println(progress);
	}

	/**
	 * 初始化控件
	 */
	public void initView() {

		// Finds the three containers that every later title, content and button rebuild writes
		// into. The constructor calls it once after the layout is inflated.
		dialog_title = (TextView) view.findViewById(R.id.mzw_dialog_title);
		dialog_content = (ViewGroup) view.findViewById(R.id.mzw_dialog_content);
		dialog_bottom = (ViewGroup) view.findViewById(R.id.mzw_dialog_bottom);
	}

	/**
	 * 改变底部内容
	 */
	public void notifyBottomView() {
		// An empty array keeps the existing row.
		if (btnContents.length == 0) {
			return;
		}
		dialog_bottom.removeAllViews();
		for (int i = 0; i < btnContents.length; i++) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(
					R.dimen.mzw_installer_dialog_btn_height));
			params.weight = 1;
			Button btn = (Button) inflater.inflate(R.layout.mzw_installer_dialog_singlebtn, null);
			btn.setText(btnContents[i]);

			dialog_bottom.addView(btn, params);

			if (i < (btnContents.length - 1)) {
				dialog_bottom.addView(inflater.inflate(R.layout.mzw_installer_devide, null));
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Install or Reinstall in single-install mode either starts at once (setup
					// already seen, or no root) or falls back to the setup page.
					if (((Button) v).getText().equals(context.getString(R.string.mzw_installer_dialog_install))
							|| ((Button) v).getText().equals(context.getString(R.string.mzw_installer_dialog_reinstall))) {
						if (contentType.equals(DialogContentType.singleInstallContent)) {
							boolean showenPropertis = PreferencesUtils.loadPrefBoolean(context, "dialog_key", false);
							if (showenPropertis || !RootUtils.haveRoot()) {
								setAtOneceInvoke(true);
								// Rebuilding the single-install body with atOneceInvoke set is
								// what hands the package to the install manager.
								addContentView(DialogContentType.singleInstallContent, pack, null);
							} else {
								contentType = DialogContentType.setContent;
								setDialogSetMode();
							}
						}
						
						if (((Button) v).getText().equals(context.getString(R.string.mzw_installer_dialog_install))) {
							MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_DIALOG_INSTALL_NOTINSTALL);
						} else {
							MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_DIALOG_REINSTALL_INSTALLED);
						}
					}
					// In installedContent with pending deleteLists this is the batch delete
					// confirmation. In every other mode, pack's save path is deleted and the
					// button, tagged with pack, goes to btnCallBack, which can read the package
					// from the tag.
					if (((Button) v).getText().equals(context.getString(R.string.mzw_installer_dialog_delete))) {
						if (contentType.equals(DialogContentType.installedContent) && deleteLists != null) {
							setDialogBatchDeleteMode(deleteLists, deleteCallBack);
							deleteLists = null;
						} else if (contentType.equals(DialogContentType.singleDeleteContent)) {
							if (pack != null) {
								v.setTag(pack);
								FileUtils.deleteFile(new File(pack.getSavePath()));
								btnCallBack.onDialogBtnClick(v);
							}
						} else {
							if (pack != null) {
								v.setTag(pack);
								FileUtils.deleteFile(new File(pack.getSavePath()));
								btnCallBack.onDialogBtnClick(v);
							}
						}
					}

					// Only single-uninstall mode acts on this button. The row shrinks to Cancel
					// while the uninstaller reports back through onStart and onComplete.
					if (((Button) v).getText().equals(context.getString(R.string.mzw_installer_dialog_uninstall))) {
						MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_DIALOG_UNINSTALL);
						if (contentType.equals(DialogContentType.singleunInstall)) {

							unInstaller.excute(gameInfo.getPackageName(), RootUtils.haveRoot());
							setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_cancel) });
						}

					}

					if (((Button) v).getText().equals(context.getString(R.string.mzw_installer_dialog_cancel))) {
						switch (contentType) {
						case singleInstallContent:
							MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_INSTALL_SINGLE_CANCEL);
							// With an install of its own, a running install shows a stopping
							// message and the dialog stays open until onCancel closes it. An idle
							// install closes the dialog at once. stop is called in both cases.
							if (singleBean != null) {
								if (installManager.isRunning(singleBean)) {
									progress_info.setText(context.getString(R.string.mzw_stop_installing));
								} else {
									dismiss();
								}
								installManager.stop(singleBean); // 停止当前安装任务
							} else {
								dismiss();
							}
							break;
						case batchunInstall:
							MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_UNINSTALL_BATCH_CANCEL);
							dismiss();
							break;
						case batckInstallContent:
							MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_INSTALL_BATCH_CANCEL);
							// On the setup page no batch has been queued yet: just close.
							if (queue == null) {
								dismiss();
								break;
							}
							// The stopping message is shown only while a batch item is current.
							// When that item later succeeds, onSuccess sees install_go_on false
							// and an empty queue, and closes the dialog.
							if (batchCurrentBean != null) {
								progress_info.setText(context.getString(R.string.mzw_stop_installing));
							}
							installManager.stop(batchCurrentBean);
							// 停止后把队列清空,并且做个标识,不要安装后续的包
							queue.clear();
							install_go_on = false;

							break;
						case singleunInstall:
							MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_UNINSTALL_SINGLE_CANCEL);
							dismiss();
							break;
						case singleDeleteContent:
						case deleteContent:
						case setContent:
							dismiss();
							break;
						default:
							dismiss();
							break;
						}
					}
					if (((Button) v).getText().equals(context.getString(R.string.mzw_installer_dialog_start))) {
						MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_INSTALL_SETTINGS_START);
						// 点击开始后,根据当前内容类型继续处理
						if (contentType.equals(DialogContentType.singleInstallContent)) {
							// 立即开始单包安装
							if (pack != null) {
								setAtOneceInvoke(true);
								// With atOneceInvoke true and dialog_key now saved,
								// setDialogSingleInstallMode takes its first branch, and the
								// install starts while the info body is rebuilt.
								setDialogSingleInstallMode(pack, installCallBack);
							}
						

						} else if (contentType.equals(DialogContentType.batckInstallContent)) {
							MobclickAgent.onEvent(context, UmengEvents.EVENT_CLICK_INSTALL_SETTINGS_START);
							// 开始批量安装
							setDialogBatchInstallMode(batchInstallLists, installCallBack);

						} else if (contentType.equals(DialogContentType.installedContent)) {
							// installedContent is the text shown after a successful install, and
							// pack holds the package that was just installed. A failed launch is
							// only printed.
							try {
								GeneralUtils.startApp(context, pack.getPackageName());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// OK is offered after errors and after finished batches, and only closes the
					// dialog.
					if (((Button) v).getText().equals(context.getString(R.string.mzw_installer_dialog_okey))) {
						dismiss();

					}

				}
			});
		}
	}

	public void notifyTitleView() {
		dialog_title.setText(titleStr);
	}

	/**
	 * Clears the content area and builds the body chosen by contentType. Three branches also start
	 * work: single install starts an install when atOneceInvoke is set, batch install queues every
	 * package and installs the first, and batch uninstall uninstalls the first game and deletes
	 * its data folders. The setup branch saves dialog_key as true, so later install modes skip it.
	 */
	public void notifyContentView() {
		dialog_content.removeAllViews();
		switch (contentType) {
		case singleInstallContent:

			View singleInstallView = inflater.inflate(R.layout.mzw_installer_dialog_packinfo, null);
			dialog_content.addView(singleInstallView, ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources()
					.getDimension(R.dimen.mzw_installer_dialog_content_height));
			icon = (ImageView) singleInstallView.findViewById(R.id.mzw_dialog_icon);
			name = (TextView) singleInstallView.findViewById(R.id.mzw_dialog_name);
			size = (TextView) singleInstallView.findViewById(R.id.mzw_dialog_size);
			type = (TextView) singleInstallView.findViewById(R.id.mzw_dialog_type);
			path = (TextView) singleInstallView.findViewById(R.id.mzw_dialog_path);
			version = (TextView) singleInstallView.findViewById(R.id.mzw_dialog_version);
			// A running install overrides pack, taken from the tag of the first running bean.
			// Reopening the dialog while the manager is busy therefore shows the package actually
			// being installed.
			if (installManager.getRunningCount() > 0) {
				pack = (InstallPackage) installManager.getRunningBeans()[0].getTag();
			}

			if (pack != null) {
				icon.setImageDrawable(pack.getIcon());
				name.setText(pack.getName());
				size.setText(context.getString(R.string.mzw_dialog_size, Formatter.formatFileSize(context, pack.getSize())));
				// A type of 1 is shown as APK, and any other value as GPK.
				type.setText(context.getString(R.string.mzw_dialog_type, pack.getType() == 1 ? "APK" : "GPK"));
				// Only the folder is shown: a save path of /sdcard/games/a.apk is displayed as
				// /sdcard/games.
				path.setText(context.getString(R.string.mzw_dialog_path, new File(pack.getSavePath()).getParent()));
				version.setText(context.getString(R.string.mzw_dialog_version, pack.getVersionName()));
				if (pack != null && atOneceInvoke) {
					GameItem item = new GameItem();
					item.setSavePath(pack.getSavePath());
					item.setPackagename(pack.getPackageName());
					// The bean carries a GameItem with the save path and package name, and has
					// pack as its tag. That tag is how the running-install lookup above and the
					// batch callbacks get the package back.
					singleBean = new ManagerBean(1, DownloadStatus.NULL, item);
					singleBean.setTag(pack);
					installManager.install(singleBean);
				}
			}

			break;
		case singleDeleteContent:
			View singleDeleteView = inflater.inflate(R.layout.mzw_installer_dialog_packinfo, null);
			dialog_content.addView(singleDeleteView, ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(
					R.dimen.mzw_installer_dialog_content_height));
			icon = (ImageView) singleDeleteView.findViewById(R.id.mzw_dialog_icon);
			name = (TextView) singleDeleteView.findViewById(R.id.mzw_dialog_name);
			size = (TextView) singleDeleteView.findViewById(R.id.mzw_dialog_size);
			type = (TextView) singleDeleteView.findViewById(R.id.mzw_dialog_type);
			path = (TextView) singleDeleteView.findViewById(R.id.mzw_dialog_path);
			version = (TextView) singleDeleteView.findViewById(R.id.mzw_dialog_version);
			if (pack != null) {
				icon.setImageDrawable(pack.getIcon());
				name.setText(pack.getName());
				size.setText(context.getString(R.string.mzw_dialog_size, Formatter.formatFileSize(context, pack.getSize())));
				type.setText(context.getString(R.string.mzw_dialog_type, pack.getType() == 1 ? "APK" : "GPK"));
				path.setText(context.getString(R.string.mzw_dialog_path, new File(pack.getSavePath()).getParent()));
				version.setText(context.getString(R.string.mzw_dialog_version, pack.getVersionName()));

			}
			break;
		case singleunInstall:
			View singleUnInstallView = inflater.inflate(R.layout.mzw_installer_dialog_packinfo, null);
			dialog_content.addView(singleUnInstallView, ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(
					R.dimen.mzw_installer_dialog_content_height));
			icon = (ImageView) singleUnInstallView.findViewById(R.id.mzw_dialog_icon);
			name = (TextView) singleUnInstallView.findViewById(R.id.mzw_dialog_name);

			size = (TextView) singleUnInstallView.findViewById(R.id.mzw_dialog_size);
			type = (TextView) singleUnInstallView.findViewById(R.id.mzw_dialog_type);
			path = (TextView) singleUnInstallView.findViewById(R.id.mzw_dialog_path);
			version = (TextView) singleUnInstallView.findViewById(R.id.mzw_dialog_version);
			uninstallInfo = (TextView) singleUnInstallView.findViewById(R.id.mzw_uninstall_ok);
			uninstallInfo.setVisibility(View.VISIBLE);

			// Any exception from the data record is swallowed, leaving uninstallInfo with its
			// layout text. Only the first data path is shown, and an empty first path selects the
			// message without a data size.
			try {

				GameDataDicItem item = gameInfo.getPackageDataPaths();
				String[] dataPath = item.getDatapaths();
				if (dataPath != null && dataPath.length > 0) {
					path.setVisibility(View.VISIBLE);
					path.setText(context.getString(R.string.mzw_datapath, dataPath[0]));
				} else {
					path.setVisibility(View.GONE);
				}
				if (item.getDatapaths()[0].equals("")) {

					uninstallInfo.setText(context.getString(R.string.mzw_uninstall_ok, gameInfo.getName()));
				} else {
					uninstallInfo.setText(context.getString(R.string.mzw_uninstall_ok_, gameInfo.getName(), Formatter.formatFileSize(context, item.getSize())));
				}
			} catch (Exception e) {
			}

			if (gameInfo != null) {
				icon.setImageDrawable(gameInfo.getIcon());
				name.setText(gameInfo.getName());
				size.setText(context.getString(R.string.mzw_dialog_size, Formatter.formatFileSize(context, gameInfo.getSize())));
				// Uninstall shows the name, icon and size only, so the package-type row is hidden.
				type.setVisibility(View.GONE);
			}
			break;
		case batckInstallContent:
			batchInstallView = inflater.inflate(R.layout.mzw_installer_dialog_batchinstall, null);
			dialog_content.addView(batchInstallView, ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(
					R.dimen.mzw_installer_dialog_content_height));
			icon = (ImageView) batchInstallView.findViewById(R.id.mzw_installer_dialog_batch_icon);
			batch_plan = (TextView) batchInstallView.findViewById(R.id.mzw_dialog_batch_plan);
			name = (TextView) batchInstallView.findViewById(R.id.mzw_installer_dialog_batch_name);
			progressBar = (ProgressBar) batchInstallView.findViewById(R.id.mzw_installer_dialog_progress);
			progress_info = (TextView) batchInstallView.findViewById(R.id.mzw_installer_dialog_progress_info);

			// A null or empty list builds the body but installs nothing and leaves queue as it
			// was.
			if (batchInstallLists != null && batchInstallLists.size() != 0) {
				queue = new LinkedList<ManagerBean>();
				for (InstallPackage pack : batchInstallLists) {
					GameItem item = new GameItem();
					item.setSavePath(pack.getSavePath());
					item.setPackagename(pack.getPackageName());
					// Packages become beans in list order, each with its save path, package name
					// and the package itself as tag.
					ManagerBean batchInstallCurrentBean = new ManagerBean(1, DownloadStatus.NULL, item);
					batchInstallCurrentBean.setTag(pack);
					queue.add(batchInstallCurrentBean);
				}
				// 开始安装
				batchCurrentBean = queue.peek();
				firstPack = (InstallPackage) batchCurrentBean.getTag();
				installManager.install(batchCurrentBean); // 安装
				// After this removal the queue holds only packages not yet started, which is what
				// onPrepare's position counter relies on.
				queue.remove(batchCurrentBean);
			}

			break;
		case batchunInstall:
			batchInstallView = inflater.inflate(R.layout.mzw_installer_dialog_batchinstall, null);
			dialog_content.addView(batchInstallView, ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(
					R.dimen.mzw_installer_dialog_content_height));
			icon = (ImageView) batchInstallView.findViewById(R.id.mzw_installer_dialog_batch_icon);
			batch_plan = (TextView) batchInstallView.findViewById(R.id.mzw_dialog_batch_plan);
			name = (TextView) batchInstallView.findViewById(R.id.mzw_installer_dialog_batch_name);
			uninstallQueue = new LinkedList<GameInfo>();
			progressBar = (ProgressBar) batchInstallView.findViewById(R.id.mzw_installer_dialog_progress);
			progress_info = (TextView) batchInstallView.findViewById(R.id.mzw_installer_dialog_progress_info);
			// All games are queued. The first is uninstalled, in root mode when the device has
			// root, and then removed from the queue.
			for (GameInfo gameInfo : infoList) {
				uninstallQueue.add(gameInfo);
			}
			if (uninstallQueue.iterator().hasNext()) {
				batchCurrentGameInfo = uninstallQueue.peek();
				gameInfo = batchCurrentGameInfo;

				unInstaller.excute(batchCurrentGameInfo.getPackageName(), RootUtils.haveRoot());
				// 删除游戏数据文件夹
				try {
					GameDataDicItem item = batchCurrentGameInfo.getPackageDataPaths();
					// An empty first data path is treated as a game with no folders to delete. A
					// missing record throws, and the exception is only printed.
					if (!item.getDatapaths()[0].equals("")) {
						FileDeleter fd = new FileDeleter(null);
						String[] paths = item.getDatapaths();
						for (String path : paths) {
							fd.addDir(path);
						}
						fd.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				uninstallQueue.remove(batchCurrentGameInfo);

			}

			break;
		case batchDeleteContent:
		case installedContent:
		case aotuInstallContent:
			// installedContent, batchDeleteContent and aotuInstallContent share one centred text
			// view showing contentStr. Batch delete later overwrites that text with its counter.
			textContent = new TextView(context);
			textContent.setGravity(Gravity.CENTER);
			textContent.setTextSize(context.getResources().getDimension(R.dimen.mzw_listitem_info_textsize1));
			textContent.setTextColor(context.getResources().getColor(R.color.mzw_listitem_info_textcolor));
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			par.gravity = Gravity.CENTER;
			dialog_content.addView(textContent, par);
			textContent.setText(contentStr);
			break;

		case setContent:
			// Both checkboxes report to onCheckedChanged, which saves each toggle in the shared
			// config. The external-storage warning is hidden when no external storage directory
			// with a non-empty path is found.
			View setView = inflater.inflate(R.layout.mzw_installer_dialog_setter, null);
			CheckBox aotuInstall = (CheckBox) setView.findViewById(R.id.mzw_installer_checkbox1);
			CheckBox outlayPack = (CheckBox) setView.findViewById(R.id.mzw_installer_checkbox2);
			outlayPack.setOnCheckedChangeListener(this);
			View layout = setView.findViewById(R.id.mzw_dialog_sd_alert_layout);
			View tv = setView.findViewById(R.id.mzw_dialog_sd_alert_tv);
			SDCardUtils.StorageDriectory exSD = SDCardUtils.getExStorageDirectory(context,true);
			if (exSD == null || TextUtils.isEmpty(exSD.getPath())) {
				layout.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
			}
			aotuInstall.setOnCheckedChangeListener(this);
			// 保存状态,表示设置界面已经显示过,下次不再显示
			dialog_content.addView(setView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			PreferencesUtils.savePrefBoolean(context, "dialog_key", true);
			break;
		default:
			break;
		}
	}

	/**
	 * 安装成功
	 */
	@Override
	public void onSuccess(ManagerBean bean, Boolean silent) {
		Log.e("test", "onSuccess");
		if (contentType.equals(DialogContentType.singleInstallContent)) {
			setDialogTextContentMode();
		} else if (contentType.equals(DialogContentType.batckInstallContent)) {
			pack = (InstallPackage) bean.getTag();
			// With three packages, the first success installs the second, the second installs the
			// third, and the third finds the queue empty and shows the done text.
			if (queue.iterator().hasNext() && install_go_on) {
				batchCurrentBean = queue.peek();
				installManager.install(batchCurrentBean);
				queue.remove(batchCurrentBean);

			} else if (!queue.iterator().hasNext() && install_go_on) {
				setDialogTextContentBatchMode();

			} else if (!install_go_on) {
				dismiss();
			}
		}
		installCallBack.onNotify(pack, contentType);
	}

	/**
	 * 安装错误时
	 */
	@Override
	public void onError(Integer code, Throwable ex, ManagerBean bean) {
		// 判断错误
		this.setBtnContents(new String[] { context.getString(R.string.mzw_installer_dialog_okey) });

		if (code.intValue() != 1010 && code.intValue() != 1005) {
			GameItem item = (GameItem) bean.getItem();
			final String errorString = InstallTools.getErrorString(context, code);
			// 停止不确定进度显示
			progressBar.setIndeterminate(false);
			progress_info.setText(errorString);

			if (code.intValue() == 1001) {
				progress_info.setText(R.string.mzw_installer_nofound);
				progressBar.setVisibility(View.GONE);
			}

			if (code.intValue() == 1007) {
				progress_info.setText(com.jaldara.lib.R.string.mzw_install_new_sdcard_notfound);
				progressBar.setVisibility(View.GONE);
			}
			if (code.intValue() == 1009) {
				try {
					long availableSize = GeneralUtils.getAvailableExternalMemorySize();
					long allSize = GeneralUtils.getAllExternalMemorySize();
					// Used space is total minus available, so 32 GB total with 5 GB free reports
					// 27 GB used. The bar's maximum and value are the total and free byte counts.
					long usedSize = allSize - availableSize;
					String sizeStr = context.getResources().getString(R.string.mzw_nospace_install_dialog_txt, Formatter.formatFileSize(context, bean.getSize()));
					String sdcardStr = context.getResources().getString(R.string.mzw_nospace_dialog_sdcard);
					String usedStr = context.getResources().getString(R.string.mzw_nospace_dialog_sdcard_used, Formatter.formatFileSize(context, usedSize));
					String unUsedStr = context.getResources().getString(R.string.mzw_nospace_dialog_sdcard_unused,
							Formatter.formatFileSize(context, availableSize));
					progressBar.setVisibility(View.VISIBLE);
					progress_info.setVisibility(View.VISIBLE);
					progressBar.setMax((int) allSize);
					progressBar.setProgress((int) availableSize);
					progress_info.setText(sdcardStr + "    " + usedStr + "  " + unUsedStr);
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * 安装进度变化时
	 */
	@Override
	public void onProgress(Long progress, Long totalSize, Long currentItemSize, Long currentItemLoadedLength, ManagerBean bean) {
		long progressValue = bean.getPreviousProgress();
		long lenValue = bean.getPreviousLen();

		int currentProgress = (int) (((double) progressValue / (double) lenValue) * 100);
		if (progress.longValue() == 2048L) {
			currentProgress = 0;
		}
		onProgressChanging(bean, currentProgress);
	}

	/**
	 * 验证完毕时
	 */
	@Override
	public void verifyComplete(ManagerBean bean) {
		Log.e("test", "verifyComplete");
		progress_info.setText(context.getString(R.string.mzw_installer_dialog_installing));
		progressBar.setIndeterminate(false);
	}

	/**
	 * 开始安装
	 */
	@Override
	public void onPrepare(Boolean silent, ManagerBean bean) {
		if (contentType.equals(DialogContentType.singleInstallContent)) {
			if (progress_layout == null) {
				progress_layout = (ViewGroup) inflater.inflate(R.layout.mzw_installer_dialog_progress, null);
				progressBar = (ProgressBar) progress_layout.findViewById(R.id.mzw_installer_dialog_progress);
				progress_info = (TextView) progress_layout.findViewById(R.id.mzw_installer_dialog_progress_info);
			}

			if (!progress_layout.isShown()) {
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				dialog_content.addView(progress_layout, par);
			}

		} else if (contentType.equals(DialogContentType.batckInstallContent)) {
			InstallPackage pack = (InstallPackage) bean.getTag();

			String current = String.valueOf(batchInstallLists.size() - queue.size());
			String count = String.valueOf(batchInstallLists.size());
			StringBuilder sb = new StringBuilder("(" + current + "/" + count + ")");
			batch_plan.setText(context.getResources().getString(R.string.mzw_installer_dialog_batch, current) + sb.toString());
			icon.setImageDrawable(pack.getIcon());
			name.setText(pack.getName());

		}

		// .gpk files start with a verify phase, and .apk files show "installing" only when silent.
		// Both use an indeterminate bar until real progress arrives.
		if (bean.getItem().getSavePath().endsWith(".gpk")) {
			progress_info.setText(context.getString(R.string.mzw_installer_dialog_verify));
			progressBar.setIndeterminate(true);
		} else if (bean.getItem().getSavePath().endsWith(".apk") && silent) {
			progress_info.setText(context.getString(R.string.mzw_installer_dialog_installing));
			progressBar.setIndeterminate(true);
		}
		// Cancel is the only button while an install is being prepared.
		this.setBtnContents(new String[] { context.getResources().getString(R.string.mzw_installer_dialog_cancel) });
	}

	/**
	 * 安装取消时
	 */
	@Override
	public void onCancel(ManagerBean bean) {
		// This is how a Cancel pressed during a running single install finally closes the dialog.
		dismiss();
	}

	@Override
	public void onLoadAttributes(ManagerBean bean, Mainifest info, String path) {
	}

	@Override
	public boolean continueProcess() {
		return false;
	}

	@Override
	public void onInstallApk(ManagerBean bean) {
		// The bar stays indeterminate until onProgress supplies a value.
		progress_info.setText(context.getString(R.string.mzw_installer_dialog_installing));
		progressBar.setIndeterminate(true);
	}

	@Override
	public void notifyData() {
	}

	@Override
	public void onLaunchSystemInstall(ManagerBean bean) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.mzw_installer_checkbox1:
			config.saveValue(ConfigConstants.SETTINGS_SILENTINSTALL.getKey(), isChecked);
			break;
		case R.id.mzw_installer_checkbox2:
			config.saveValue(ConfigConstants.SETTINGS_EXTERNAL_MOUNT.getKey(), isChecked);
			break;
		}
	}

	/**
	 * 卸载开始时
	 */
	@Override
	public void onStart(String packageName, boolean isSilent) {
		GameDataDicItem item = null;
		// 如果类型是批量卸载类型
		if (contentType.equals(DialogContentType.batchunInstall)) {
			// The position is list size minus queue size, plus one. Four games with three still in
			// the queue give 2, shown as (2/4).
			String current = String.valueOf(infoList.size() - (uninstallQueue.size() - 1));
			String count = String.valueOf(infoList.size());
			StringBuilder sb = new StringBuilder("(" + current + "/" + count + ")");
			batch_plan.setText(context.getResources().getString(R.string.mzw_installer_dialog_batch_uninstall, current) + sb.toString());
			icon.setImageDrawable(batchCurrentGameInfo.getIcon());
			name.setText(batchCurrentGameInfo.getName());

			item = batchCurrentGameInfo.getPackageDataPaths();

		} else {
			// 显示正在卸载
			uninstallInfo.setText(context.getString(R.string.mzw_uninstalling));

			if (progress_layout == null) {
				progress_layout = (ViewGroup) inflater.inflate(R.layout.mzw_installer_dialog_progress, null);
				progressBar = (ProgressBar) progress_layout.findViewById(R.id.mzw_installer_dialog_progress);
				progress_info = (TextView) progress_layout.findViewById(R.id.mzw_installer_dialog_progress_info);
			}

			if (!progress_layout.isShown()) {
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				dialog_content.addView(progress_layout, par);
			}
			item = gameInfo.getPackageDataPaths();

		}

		progressBar.setIndeterminate(true);
		progress_info.setText(context.getString(R.string.mzw_installer_dialog_uninstalling));

		// 删除游戏数据文件夹
		try {
			String[] paths = item.getDatapaths();
			if (!paths[0].equals("")) {
				FileDeleter fd = new FileDeleter(new FileDeleter.OnDeleteListener() {

					@Override
					public void onProgress(int location, int current, int total) {

					}

					@Override
					public void onDeleted(final List<File> list) {
					}

					@Override
					public void onDelete(final int count) {
					}

					@Override
					public void onProgress(int total) {
					}
				});
				for (String p : paths) {

					fd.addDir(p);
				}
				fd.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 卸载结束后,如果是单包卸载,那么通知view去刷新item,然后关闭该对话框,否则卸载下一个,直到完成所有任务
	 */
	@Override
	public void onComplete(String packageName, boolean isSilent) {
		if (contentType.equals(DialogContentType.singleunInstall)) {
			dismiss();
			Toast.makeText(context, R.string.mzw_installer_dialog_uninstalled, Toast.LENGTH_SHORT).show();
			uninstallCallBack.onNotifyView(gameInfo);

		} else if (contentType.equals(DialogContentType.batchunInstall)) {
			uninstallCallBack.onNotifyView(batchCurrentGameInfo);
			// A batch continues only while the dialog is showing, so Cancel, which dismisses it,
			// stops the batch after the current game.
			if (isShown()) {
				if (uninstallQueue.iterator().hasNext()) {
					// Same start sequence as for the first game in notifyContentView: uninstall,
					// delete data folders, then drop the game from the queue.
					batchCurrentGameInfo = uninstallQueue.peek();
					unInstaller.excute(batchCurrentGameInfo.getPackageName(), RootUtils.haveRoot());

					// 删除游戏数据文件夹
					try {
						GameDataDicItem item = batchCurrentGameInfo.getPackageDataPaths();
						if (!item.getDatapaths()[0].equals("")) {
							FileDeleter fd = new FileDeleter(null);
							String[] paths = item.getDatapaths();
							for (String path : paths) {
								fd.addDir(path);
							}
							fd.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					uninstallQueue.remove(batchCurrentGameInfo);
				} else {
					dismiss();
					Toast.makeText(context, R.string.mzw_installer_dialog_uninstalled, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 卸载失败
	 */
	@Override
	public void onError(String packageName, int errorCode) {
		dismiss();
	}

	/**
	 * Receives the clicked Delete button, tagged with the package whose save path was just
	 * deleted.
	 */
	public interface DialogButtonCallBack {
		public void onDialogBtnClick(View v);
	}

	/**
	 * Receives the files reported by the deleter after a batch delete. The call is posted to the
	 * handler's thread, just before the dialog closes.
	 */
	public interface DeleteNotifyViewCallBack {
		public void onNotifyView(List<File> deletes);
	}

	/**
	 * Called after every install success, with the package and the dialog's content type at that
	 * point.
	 */
	public interface InstallNotifyCallBack {
		public void onNotify(InstallPackage pack, DialogContentType type);
	}

	/**
	 * The single-game overload is called after each finished uninstall, in both single and batch
	 * mode.
	 */
	public interface UninstallNotifyViewCallBack {
		public void onNotifyView(GameInfo gameInfo);

		public void onNotifyView(List<GameInfo> gameInfo);
	}
	
	/**
	 * Hook run at the start of dismiss(), before the dialog closes.
	 */
	interface OnDismiss {
		
		void onDismiss();
		
	}

	/**
	 * Only one hook is kept; a later call replaces the earlier one.
	 */
	public void setOnDismissListener(OnDismiss onDismiss) {
		this.onDismiss = onDismiss;
	}

}
