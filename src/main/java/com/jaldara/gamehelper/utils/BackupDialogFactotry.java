/*
 * Drives the save-file dialogs for a game: backing up, optionally uploading, sharing, restoring
 * and commenting, all through the single inherited `dialog` that each flow rebuilds in place. A
 * backup starts at `backup`, which collects a title and description. It then runs `excuteBackup`
 * with `SimpleAsyncListener`; when asked to, its success goes on to `excuteUpLoad` with
 * `UpLoadListener`, whose success offers `excuteShare` with `HttpListener2`. `restore` works
 * through a chain of checks before `excuteRestore` reports through `RestoreAsyncListener`.
 * Progress text and bars live in views inflated once in the constructor and reused by every flow.
 * Cancellation is signalled through two `AtomicBoolean` flags that the error callbacks read.
 */
package com.jaldara.gamehelper.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.savefile.ControllerFactory;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.lib.datainterface.domain.PackageItem;
import com.jaldara.lib.datainterface.domain.Result;
import com.jaldara.lib.datainterface.domain.User;
import com.jaldara.lib.manager.ManagerBean;
import com.jaldara.lib.network.ExecuteRequest;
import com.jaldara.lib.network.HttpError;
import com.jaldara.lib.network.PostRequest;
import com.jaldara.lib.network.SimpleHttpListener;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.utils.DataListener;
import com.jaldara.lib.utils.GeneralUtils;
import com.jaldara.lib.utils.SystemApiUtil;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.lib.view.dialog.SimpleDialog.CallBackforBackKey;
import com.jaldara.libs.accounts.impl.MzwAccountManager;
import com.jaldara.libs.bean.UploadResult;
import com.jaldara.libs.controller.listeners.AsyncBeanInfo;
import com.jaldara.libs.controller.listeners.AsyncListener;
import com.jaldara.libs.dao.impl.ShareSaveFileDao;
import com.jaldara.libs.dao.impl.UpLoadGameSaveV2Dao;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * 弹出框的操作类
 *
 */
public class BackupDialogFactotry extends DownloadDialogFactory implements
		View.OnClickListener {

	/**
	 * Lets a caller react when a restore finds its local save file missing or unusable; it is
	 * called after the matching history entry is removed.
	 */
	public interface CallBack3 {
		/**
		 * 存档文件不存在的回调
		 * 
		 * @param saveFile
		 */
		public void saveFileIsNotExit(SaveFile saveFile);

	}

	/**
	 * Notified only when a share request returns result code 1.
	 */
	public interface CallBack2 {

		/**
		 * 分享完成回调
		 */
		public void onComplete();

	}

	/**
	 * `onBackupComplete` fires first for every successful backup; `onUpLoadComplete` follows only
	 * when an upload was requested and the server returns code 1.
	 */
	public interface CallBack {
		/**
		 * 备份完成时回调
		 * 
		 * @param saveFile
		 */
		public void onBackupComplete(SaveFile saveFile);

		/**
		 * 上传完成时回调
		 * 
		 * @param saveFile
		 */
		public void onUpLoadComplete(SaveFile saveFile);

	}

	/**
	 * 恢复后回调
	 *
	 */
	public interface RestoreCallBack {
		/**
		 * 恢复成功
		 */
		public void onSucess();

		/**
		 * 恢复失败
		 */
		public void onFailture();
	}

	/**
	 * 评论回调
	 *
	 */
	public interface CommentCallBack {
		public void sendComment(String comment);
	}

	private static final String TAG = "mzw_test";

	/**
	 * Fetched on first use in `hideInputMethod`, from the dialog's context.
	 */
	private InputMethodManager imm = null;

	/**
	 * Filled lazily by `getmActivityManager`, so `context` must be set before the first call.
	 */
	private ActivityManager mActivityManager = null;

	private PackageManager mPackageManager = null;

	/**
	 * Created once by `getShareSaveFileDao` and reused for every share, including retries.
	 */
	private ShareSaveFileDao shareSaveFileDao = null;
	
	private Context context;

	/**
	 * The title and description fields sit in `editView`, which every backup prompt reuses, so
	 * earlier text survives until `backup` overwrites it.
	 */
	private EditText titleEditText;
	private EditText descriptionEditText;

	private View editView;
	/**
	 * One progress layout is shared by backup, upload and restore; each flow resets its text,
	 * maximum and visibility before use.
	 */
	private View mProgressView;
	private TextView progressTv;

	private ProgressBar progressBar;

	/**
	 * `backBtn` and `shareBtn` are never assigned or read in this class.
	 */
	private Button backBtn;
	private Button shareBtn;

	private CallBack callBack;

	private RestoreCallBack restoreCallBack;
	
	private CallBack2 shareCallBack;

	private CallBack3 callBack3;

	private UpLoadGameSaveV2Dao uploadV2Dao;
	
	private View mSendCommentView;
	
	private EditText commentEditText;

	/**
	 * Set to true when the user cancels a share, so the resulting `onError` shows a cancelled
	 * message rather than a retry prompt; reset in `onPrepare`, in `onError` and on dismissal.
	 */
	private AtomicBoolean shareAtomicBoolean = new AtomicBoolean(false);

	/**
	 * Counts restore retries for this instance; `RestoreAsyncListener.onFailure` is the only code
	 * that reads or increments it.
	 */
	int restoreRetryCount = 0;
	
	/**
	 * Set to true when the user stops an upload, so `UpLoadListener.onError` reports a
	 * cancellation instead of a network error; every branch of that handler clears it again.
	 */
	private AtomicBoolean uploadAtomicBoolean = new AtomicBoolean(false);

	

	public RestoreCallBack getRestoreCallBack() {
		return restoreCallBack;
	}

	public void setRestoreCallBack(RestoreCallBack restoreCallBack) {
		this.restoreCallBack = restoreCallBack;
	}

	public CallBack3 getCallBack3() {
		return callBack3;
	}

	public void setCallBack3(CallBack3 callBack3) {
		this.callBack3 = callBack3;
	}

	public void setShareCallBack(CallBack2 shareCallBack){
		this.shareCallBack=shareCallBack;
	}
	
	/**
	 * Resolves the system service on the first call and returns the cached instance afterwards.
	 */
	public ActivityManager getmActivityManager() {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return mActivityManager;
	}

	public PackageManager getmPackageManager() {
		if (mPackageManager == null) {
			mPackageManager = context.getPackageManager();
		}
		return mPackageManager;
	}

	public CallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	



	/**
	 * Inflates the description, progress and comment layouts once and looks up their child views;
	 * all later dialogs show these same instances, so the factory must be built with a context
	 * that can inflate them.
	 */
	public BackupDialogFactotry(Context context) {
		super(context);
		this.context=context;
		LayoutInflater inflater = LayoutInflater.from(context);
		editView = inflater.inflate(R.layout.mzw_dialog_description, null);
		mProgressView = inflater.inflate(R.layout.mzw_dialog_bakcup_progress,
				null);
		mSendCommentView = inflater.inflate(R.layout.mzw_dialog_commentdescription, null);
		titleEditText = (EditText) editView
				.findViewById(R.id.mzw_dialog_savefile_title);
		descriptionEditText = (EditText) editView
				.findViewById(R.id.mzw_dialog_savefile_description);
		progressTv = (TextView) mProgressView
				.findViewById(R.id.mzw_dialog_progress_tv);
		progressBar = (ProgressBar) mProgressView
				.findViewById(R.id.mzw_dialog_progress);
		commentEditText = (EditText) mSendCommentView.findViewById(R.id.mzw_dialog_comment_description);
		
	}
	
	/**
	 * 评论操作
	 * @param callBack
	 */
	public void openComment(final CommentCallBack callBack){
		// Swaps the shared dialog's body for the comment view; the dialog is shown only if it is
		// not already visible, so an open dialog is updated in place.
		dialog.createOrUpdate(R.string.mzw_dialog_comment_title,
				mSendCommentView, null);
		dialog.showButton1();
		dialog.showButton2();
		dialog.setButton1(R.string.mzw_dialog_comment_confirm_btn,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String comment=commentEditText.getText().toString().trim();
						// The text is trimmed first, so whitespace alone counts as empty; then a
						// toast appears and the dialog stays open for another try.
						if(TextUtils.isEmpty(comment)){
							Toast.makeText(context, R.string.mzw_dialog_comment_empty, Toast.LENGTH_SHORT).show();
						}else{
							callBack.sendComment(comment);
							hideInputMethod();
							dialog.dismiss();
						}
					}
				});
		dialog.setButton2(R.string.mzw_dialog_comment_cancel_btn,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setBottomViewVisibility(true);
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	public EditText getCommentEditText(){
		return this.commentEditText;
	}
	
	/**
	 * Returns the trimmed comment text, the same value the confirm button checks.
	 */
	public String getComment(){
		return commentEditText!=null? commentEditText.getText().toString().trim() : null;
	}
	
	
	/**
	 * 备份游戏的提示框
	 */
	public void backup(final PackageItem item, final boolean isupLoad) {
		// The back-key callback puts focus and the cursor back at the end of the title and clears
		// the description, so reopening starts from the same state.
		dialog.createOrUpdate(R.string.mzw_dialog_backup_step1, editView,
				new CallBackforBackKey() {

					@Override
					public void extraOperate() {
						titleEditText.setFocusable(true);
						titleEditText.requestFocus();
						titleEditText.setSelection(titleEditText.getText()
								.toString().length());

						descriptionEditText
								.setText(R.string.mzw_empty);
					}
				});
		dialog.showButton1();
		dialog.setButton1(R.string.mzw_dialog_next, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context,UmengEvents.EVENT_SAVEFILE_23);
				// A blank title blocks the backup; only a non-empty title moves on to the progress
				// dialog and the actual backup.
				if (TextUtils.isEmpty(titleEditText.getText().toString())) {
					Toast.makeText(context, R.string.mzw_dialog_title_notice,
							Toast.LENGTH_SHORT).show();
				} else {
					
					// 显示正在备份的提示框
					showBackupProgress();
					excuteBackup(item, v, isupLoad);
				}
			}
		});
		dialog.showButton2();
		dialog.setButton2(R.string.mzw_dialog_cancel,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context,UmengEvents.EVENT_SAVEFILE_24);
						dialog.dismiss();
						// Cancelling restores the title to the package name, while opening the
						// prompt sets it to the app name.
						titleEditText.setText(item.getPackageName());
						titleEditText.setFocusable(true);
						titleEditText.requestFocus();
						descriptionEditText.setText(R.string.mzw_empty);
					}
				});
		dialog.setBottomViewVisibility(true);
		// Prefills the title with the game's app name, clears the description and puts the cursor
		// after the title text so the user can edit it at once.
		titleEditText.setText(item.getAppName());
		descriptionEditText.setText(R.string.mzw_empty);
		titleEditText.setFocusable(true);
		titleEditText.requestFocus();
		titleEditText.setSelection(titleEditText.getText().length());
		dialog.show();
	}

	

	/**
	 * 恢复存档文件
	 */
	public void restore(final SaveFile sf, final int check) {
		// Checks run in order: the game must be installed; when `check` is 1, the installed
		// version must match the save's; the app's data folders must exist; and unless `check` is
		// 0, the game must not be running. `check` 2 skips only the version test, and 0 skips the
		// version and running tests, which is how the retry buttons re-enter.
		if (!SystemApiUtil
				.isAppInstall(getmPackageManager(), sf.getPackagename())) {
			dialog.createOrUpdate(R.string.mzw_restore_title_notice,
					R.string.mzw_restore_appuninstall, null, null);
			dialog.showButton1();
			dialog.showButton2();
			dialog.setButton1(R.string.mzw_dialog_download_game,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							CommonUtils.downloadGameByMzw(dialog, sf);
						}
					});
			dialog.setButton2(R.string.mzw_dialog_back,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} else if (check == 1
				&& SystemApiUtil.versionCode(getmPackageManager(),
						sf.getPackagename()) != sf.getVersionCode()) {
			// check为1的时候进入版本检测
			dialog.createOrUpdate(R.string.mzw_notice,
					R.string.mzw_restore_version_wrong);
			dialog.showButton1();
			dialog.setButton1(R.string.mzw_restore_version_confirm,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Confirming a mismatch re-enters with `check` 2, so the version test
							// is skipped but the running-process test still applies.
							restore(sf, 2);
						}
					});
			dialog.showButton2();
			dialog.setButton2(R.string.mzw_restore_version_cancel,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} else {
			// If none of `shared_prefs`, `cache` or `files` exists under `/data/data/<package>`,
			// the game is taken never to have run, and the user is asked to start it first instead
			// of restoring.
			File parent = new File("/data/data", sf.getPackageName());
			File f1 = new File(parent, "shared_prefs");
			File f2 = new File(parent, "cache");
			File f3 = new File(parent, "files");
			boolean isFirst = false;
			if (!f1.exists() && !f2.exists() && !f3.exists()) {
				isFirst = true;
			}
			if (isFirst) {
				dialog.createOrUpdate(R.string.mzw_notice,
						R.string.mzw_dialog_start_first);
				dialog.showButton1();
				dialog.showButton2();
				dialog.setButton1(R.string.mzw_dialog_btn_start,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									MobclickAgent.onEvent(context,UmengEvents.EVENT_SAVEFILE_17);
									GeneralUtils.startApp(context,
											sf.getPackagename());
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				dialog.setButton2(R.string.mzw_dialog_back,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
				dialog.show();
			} else if (check != 0
					&& SystemApiUtil.isRunningAppProcessInfo(
							getmActivityManager(), sf.getPackagename())) {
				dialog.createOrUpdate(R.string.mzw_notice,
						R.string.mzw_runing_content_notice);
				dialog.showButton1();
				dialog.showButton2();
				dialog.setButton1(R.string.mzw_runing_button1_notice,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Kills the game, then re-enters with `check` 0 so the running
								// test is skipped and the restore goes ahead at once.
								SystemApiUtil.killAppByApi(dialog.getContext(),
										sf.getPackagename());
								restore(sf, 0);
							}
						});
				dialog.setButton2(R.string.mzw_runing_button2_notice,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			} else {
				String path = sf.getLocalPath();
				File f = new File(path);
				// The local file must exist and be readable, and `lastIndexOf` accepts `.gsv`
				// anywhere in the path, not just at the end; otherwise the error branch below
				// runs.
				if (f.exists() && path.lastIndexOf(".gsv") != -1 && f.canRead()) {
					// 恢复存档
					dialog.createOrUpdate(R.string.mzw_restore_title_notice,
							mProgressView, new CallBackforBackKey() {

								@Override
								public void extraOperate() {
								}
							});
					progressTv.setText(R.string.mzw_restore_notice);
					progressBar.setMax(100);
					progressBar.setProgress(0);
					// Hides the bottom button row so the restore cannot be left through the
					// buttons while it runs; `RestoreAsyncListener.onSuccess` makes it visible
					// again.
					dialog.getmLayoutBottom().setVisibility(View.INVISIBLE);
					excuteRestore(sf);
					dialog.show();

				} else {
					dialog.createOrUpdate(R.string.mzw_notice,
							R.string.mzw_restore_savefile_wrone);
					// Both the back key and the button remove the save's download-history entry,
					// if any, and then notify `callBack3`, so either way of leaving cleans up the
					// same way.
					dialog.setCallBack(new CallBackforBackKey() {

						@Override
						public void extraOperate() {
							ManagerBean bean = Session.getInstance()
									.getmDownloadManager().getHistoryBean(sf);
							if (bean != null) {
								Session.getInstance().getmDownloadManager()
										.deleteHistory(bean);
							}
							if (callBack3 != null) {
								callBack3.saveFileIsNotExit(sf);
							}
						}
					});
					dialog.showButton1();
					dialog.hideButton2();
					dialog.setButton1(R.string.mzw_dialog_savefile_cancel,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									ManagerBean bean = Session.getInstance()
											.getmDownloadManager()
											.getHistoryBean(sf);
									if (bean != null) {
										Session.getInstance()
												.getmDownloadManager()
												.deleteHistory(bean);
									}
									dialog.dismiss();
									if (callBack3 != null) {
										callBack3.saveFileIsNotExit(sf);
									}
								}
							});
					dialog.show();
				}
			}
		}
	}

	/**
	 * The failure and cancel states pass this object as a button listener, so those clicks arrive
	 * here and are passed to the parent class's handler.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * 执行恢复操作
	 */
	public void excuteRestore(SaveFile saveFile) {
		// Each attempt gets a new `RestoreAsyncListener` for the same save, which is how
		// `onFailure` can retry with the same file.
		ControllerFactory.getInstance().getSaveFileController()
				.restoreSaveFile(saveFile, new RestoreAsyncListener(saveFile));
	}

	/**
	 * 执行上传
	 */

	public void excuteUpLoad(SaveFile saveFile) {
		// A new DAO replaces the field on every upload, so the cancel handlers and back-key
		// handlers always stop the current request.
		uploadV2Dao = createUpLoadV2Dao(null,
				saveFile, new UpLoadListener(saveFile));
		uploadV2Dao.first(true);
	}

	/**
	 * 执行备份操作
	 */

	public void excuteBackup(PackageItem item, View v,
			boolean isupLoad) {
		// Builds a new save record from the form text and the game's package and version data;
		// author, mail and user id are set only when a user is logged in.
		SaveFile sf = new SaveFile();
		sf.setTitle(titleEditText.getText().toString());
		sf.setDescription(descriptionEditText.getText().toString());
		sf.setPackageName(item.getPackageName());
		sf.setVersionCode(item.getVersionCode());
		sf.setVersionName(item.getVersionName());
		User user = MzwAccountManager.getInstance().loadUser(v.getContext());
		if (user != null) {
			sf.setAuthor(user.getUsername());
			sf.setMail(user.getMail());
			sf.setUid((int) user.getUserid());
		}
		// 存档文件的类型，-3为未同步的
		sf.setType(-3);
		// The backup runs through the shared controller; its progress and result come back through
		// `SimpleAsyncListener`, which decides whether an upload follows.
		ControllerFactory.getInstance().getSaveFileController()
				.backupSaveFile(sf, new SimpleAsyncListener(sf, isupLoad));
	}

	/**
	 * The `id` is used only when the DAO is first created, to build the default listener; later
	 * calls return the same DAO and ignore the argument.
	 */
	private ShareSaveFileDao getShareSaveFileDao(String id) {
		if (shareSaveFileDao == null) {
			shareSaveFileDao = new ShareSaveFileDao(null,
					"http://api.savehub.example/api/mzwsfv2/mzw_sf_share.php");
			shareSaveFileDao.setListener(new HttpListener2(id));

		}

		return shareSaveFileDao;
	}

	/**
	 * Reconfigures the buttons on the current dialog: the first goes back and clears the
	 * share-cancel flag, and the second resends the same id.
	 */
	private void showRetryDialog(final String id) {

		dialog.showButton1();
		dialog.setButton1(R.string.mzw_dialog_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareAtomicBoolean.set(false);
						dialog.dismiss();
					}
				});
		dialog.setButton2(R.string.mzw_dialog_upload_retry,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						retryShare(id);

					}
				});
	}

	/**
	 * Unlike `excuteShare`, this keeps whatever listener was set last, so a retry reports to the
	 * same handler as the failed attempt.
	 */
	private void retryShare(String id) {
		getShareSaveFileDao(id).clear();
		getShareSaveFileDao(id).setId(id);
		getShareSaveFileDao(id).first(true);
	}

	// 执行分享操作
	public void excuteShare(String id, SimpleHttpListener<Result> listener) {
		// Clears the DAO, installs the caller's listener or a new `HttpListener2`, sets the id,
		// and then starts the request; the id and listener must be in place before `first(true)`
		// runs.
		getShareSaveFileDao(id).clear();
		// a new listener for each share, so a retry shares this id
		getShareSaveFileDao(id).setListener(listener != null ? listener : new HttpListener2(id));
		getShareSaveFileDao(id).setId(id);
		getShareSaveFileDao(id).first(true);
	}

	 /**
	 * 显示正在备份的对话框
	 */
	private void showBackupProgress() {

		// Pressing back cancels the controller's backup and resets the progress view, so the
		// shared layout is clean for the next use.
		dialog.createOrUpdate(R.string.mzw_dialog_backup_step2, mProgressView,
				new CallBackforBackKey() {

					@Override
					public void extraOperate() {
						ControllerFactory.getInstance().getSaveFileController()
								.cancelBackup();
						progressTv
								.setText(R.string.mzw_dialog_progress_prepare);
						progressBar.setMax(100);
						progressBar.setProgress(0);
					}
				});
		progressTv.setText(R.string.mzw_dialog_progress_prepare);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		dialog.hideButton1();
		// Cancel asks the controller to stop and shows a "cancelling" text; the final message
		// comes later from `SimpleAsyncListener.onCancel`.
		dialog.setButton2(R.string.mzw_cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ControllerFactory.getInstance().getSaveFileController()
						.cancelBackup();
				progressTv.setText(R.string.mzw_dialog_cancle_prepare);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * 显示正在上传的对话框（first）
	 */

	public void showUpLoadProgress(int title, final SaveFile t) {
		// A title of -1 selects the default step-three label; any other value is used directly as
		// a string resource.
		int labelMessage = title;
		if (title == -1) {
			labelMessage = R.string.mzw_dialog_backup_step3;
		}
		dialog.createOrUpdate(labelMessage, mProgressView,
				new CallBackforBackKey() {

					@Override
					public void extraOperate() {
						// Back sets the upload-cancel flag before stopping the request, so the
						// error that follows is shown as a cancellation; it also deletes the local
						// backup file `t`.
						if (uploadV2Dao != null) {
							uploadAtomicBoolean.set(true);
							uploadV2Dao.stopHTTP();
						}
						if(t!=null){
							deleteFile(t);
						}
					}
				});
		progressBar.setMax(100);
		progressBar.setProgress(0);
		dialog.hideButton2();
		// The cancel button stops the upload but leaves the file; `UpLoadListener.onError` deletes
		// it when the stopped request reports back.
		dialog.setButton1(R.string.mzw_cancel,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (uploadV2Dao != null) {
							uploadAtomicBoolean.set(true);
							uploadV2Dao.stopHTTP();
						}
						progressTv
								.setText(R.string.mzw_dialog_cancle_upload_prepare);
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Carries the new save record and the upload choice from `excuteBackup` through the backup
	 * callbacks, switching to the upload flow on success when `isupLoad` is true.
	 */
	private class SimpleAsyncListener implements AsyncListener<SaveFile> {

		private boolean isupLoad = false;
		private SaveFile sf = null;

		public SimpleAsyncListener(SaveFile sf, boolean isupLoad) {
			this.sf = sf;
			this.isupLoad = isupLoad;
		}

		@Override
		public void onStart() {
			hideInputMethod();
			progressTv.setText(R.string.mzw_dialog_progress_prepare);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			dialog.hideButton1();
			dialog.setButton2(R.string.mzw_cancel,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ControllerFactory.getInstance()
									.getSaveFileController().cancelBackup();
						}
					});
			// Once the backup has started, the back key also deletes any partly written file
			// before cancelling.
			dialog.setCallBack(new CallBackforBackKey() {

				@Override
				public void extraOperate() {
					deleteFile(sf);
					ControllerFactory.getInstance().getSaveFileController()
							.cancelBackup();
				}
			});
		};

		@Override
		public void onLoading(AsyncBeanInfo infoBean) {
			// Percent is computed in floating point and truncated; for example, current 512 of
			// count 2048 gives 25.0, shown as 25%.
			float percent = (float) infoBean.current / infoBean.count * 100;
			int intPercent = (int) percent;
			progressTv.setText(context.getString(
					R.string.mzw_dialog_progress_loading, intPercent, "%"));
			progressBar.setProgress((int) infoBean.current);
			progressBar.setMax((int) infoBean.count);
		};

		@Override
		public void onSuccess(SaveFile t) {
			if (callBack != null) {
				callBack.onBackupComplete(t);
			}
			try {
				// Pauses the calling thread for 200 ms after notifying `callBack`, before the
				// dialog changes.
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// With upload requested, the same dialog turns into the upload progress view and the
			// new file is sent at once; otherwise it shows the finished state with a single close
			// button.
			if (isupLoad) {
				progressTv.setText(R.string.mzw_backup_notice_prepare);
				showUpLoadProgress(-1, t);
				excuteUpLoad(t);
			} else {
				progressTv.setText(R.string.mzw_backup_notice_sucess);
				dialog.setTitle(R.string.mzw_dialog_backup_step3_2);
				dialog.hideButton1();
				dialog.setButton2(R.string.mzw_dialog_progress_complte,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}

		};

		@Override
		public void onFailure(AsyncBeanInfo infoBean) {
			// Shows the controller's message in place of the progress and hides the bar; the
			// remaining button goes to this class's `onClick`.
			progressTv.setText(infoBean.strMsg);
			dialog.hideButton1();
			progressBar.setVisibility(View.GONE);
			dialog.setButton2(R.string.mzw_dialog_cancel,
					BackupDialogFactotry.this);
		};

		@Override
		public void onCancel() {
			// Confirms the cancellation in both the dialog text and a toast, and records an
			// analytics event.
			progressTv.setText(R.string.mzw_cancel_sucess);
			dialog.setButton2(
					com.jaldara.libs.dao.R.string.mzw_dialog_userinfo_confirm,
					BackupDialogFactotry.this);
			MobclickAgent.onEvent(context,UmengEvents.EVENT_SAVEFILE_19);
			Toast.makeText(context, R.string.mzw_cancel_sucess,
					Toast.LENGTH_SHORT).show();
		};

		@Override
		public void onInitConfig() {
			progressTv.setText(context
					.getString(R.string.mzw_dialog_progress_init_config));
		}
	}

	// 处理恢复监听
	private class RestoreAsyncListener implements AsyncListener<SaveFile> {
		SaveFile sf = null;

		public RestoreAsyncListener(SaveFile sf) {
			this.sf = sf;
		}

		@Override
		public void onStart() {
			progressTv.setText(R.string.mzw_restore_notice);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			dialog.getmLayoutBottom().setVisibility(View.INVISIBLE);
		};

		@Override
		public void onLoading(AsyncBeanInfo infoBean) {
			// Uses the same truncated percentage as the backup listener, but with the restore
			// progress string, and keeps the bottom buttons hidden throughout.
			float percent = (float) infoBean.current / infoBean.count * 100;
			int intPercent = (int) percent;
			progressTv.setText(context.getString(
					R.string.mzw_restore_notice_progress, intPercent, "%"));
			progressBar.setProgress((int) infoBean.current);
			progressBar.setMax((int) infoBean.count);
			dialog.getmLayoutBottom().setVisibility(View.INVISIBLE);
		};

		@Override
		public void onSuccess(final SaveFile t) {
			// Shows the bottom row again and offers to open the game or close; both choices report
			// `onSucess` to `restoreCallBack`, and the open choice reports it only if the launch
			// does not throw.
			dialog.getmLayoutBottom().setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			progressTv.setText(R.string.mzw_restore_notice_sucess);
			dialog.showButton1();
			dialog.showButton2();
			dialog.setButton1(R.string.mzw_restore_notice_sucess_open,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								dialog.dismiss();
								GeneralUtils
										.startApp(context, t.getPackagename());
								if (restoreCallBack != null) {
									restoreCallBack.onSucess();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(
										context,
										R.string.mzw_restore_notice_open_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			dialog.setButton2(R.string.mzw_restore_notice_sucess_cancel,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (restoreCallBack != null) {
								restoreCallBack.onSucess();
							}
						}
					});
		};

		@Override
		public void onFailure(AsyncBeanInfo infoBean) {
			Log.i("mzw_test", "restore onFailure");
			// The retry runs before the counter goes up; starting from 0, the first three failures
			// (counts 0, 1 and 2) each retry, and only the fourth shows the error and calls
			// `onFailture`.
			if (restoreRetryCount <= 2) {
				excuteRestore(sf);
				restoreRetryCount++;
			} else {
				Toast.makeText(context, infoBean.strMsg, Toast.LENGTH_SHORT)
						.show();
				if (restoreCallBack != null) {
					restoreCallBack.onFailture();
				}
			}
		};

		@Override
		public void onCancel() {
		};

		@Override
		public void onInitConfig() {
			progressTv.setText(context
					.getString(R.string.mzw_dialog_progress_init_config));
		}
	}

	/**
	 * 处理分享的监听
	 * 
	 */

	public class HttpListener2 implements SimpleHttpListener<Result> {
		/**
		 * The save id to resend when the user asks to retry after a failure.
		 */
		private String id = null;

		public HttpListener2(String id) {
			this.id = id;
		};

		@Override
		public void onCompleting(int count, List<Result> list) {

		}

		@Override
		public void onPrepare() {
			// Clears any earlier cancel flag when a request begins, so a cancellation from a
			// previous attempt cannot turn the next error into a "cancelled" message.
			shareAtomicBoolean.set(false);
			dialog.setInfo(R.string.mzw_dialog_shareing);
			dialog.setCallBack(new CallBackforBackKey() {

				@Override
				public void extraOperate() {
					// Both cancel routes set the flag before stopping HTTP, so the `onError` that
					// follows takes the cancelled branch.
					shareAtomicBoolean.set(true);
					shareSaveFileDao.stopHTTP();
				}
			});
			dialog.hideButton1();
			dialog.setButton2(R.string.mzw_cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareAtomicBoolean.set(true);
					shareSaveFileDao.stopHTTP();
				}
			});
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

		@Override
		public void onError(int resultCode, Throwable ex, Object obj) {

			dialog.setCallBack(null);
			// A set flag means the user stopped the request; the flag is cleared and a plain
			// "cancelled" message is shown with no retry offer.
			if (shareAtomicBoolean.get()) {
				shareAtomicBoolean.set(false);
				dialog.setInfo(R.string.mzw_dialog_cancle_upload_cancel_sucess);
				dialog.hideButton1();
				dialog.setButton2(R.string.mzw_dialog_back,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			} else {
				// Known client and server codes show their mapped text; for any other code, the
				// generic unknown-code message is what remains displayed. Every non-cancel error
				// offers a retry.
				if (HttpError.httpErrorDict.containsKey(resultCode)) {
					dialog.setInfo(HttpError.httpErrorDict.get(resultCode));
					showRetryDialog(id);

				} else if (HttpError.httpServerErrorDict.containsKey(resultCode)) {
					dialog.setInfo(HttpError.httpServerErrorDict
							.get(resultCode));
					showRetryDialog(id);

				} else {
					dialog.setInfo(HttpError.httpServerErrorDict
							.get(resultCode));
					dialog.setInfo(R.string.mzw_dialog_progress_share_error_unkonw_code);
					showRetryDialog(id);
				}
			}

		}

		@Override
		public void onComplete(int count, List<Result> list) {
			dialog.setCallBack(null);
			// Only the first result is read; code 1 means success, and anything else shows the
			// server's error message with a retry offer.
			Result result = list.get(0);
			if (result.getCode() == 1) {
				dialog.setInfo(R.string.mzw_dialog_share_sucess);
				dialog.hideButton1();
				dialog.setButton2(R.string.mzw_dialog_back,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								shareAtomicBoolean.set(false);
								dialog.dismiss();

							}
						});
				if(shareCallBack!=null){
					shareCallBack.onComplete();
				}
			} else {
				dialog.setInfo(result.getErrmsg());
				showRetryDialog(id);
			}

		}

		@Override
		public void onCancel() {
			dialog.setCallBack(null);
			shareAtomicBoolean.set(false);
			dialog.setInfo(R.string.mzw_dialog_cancle_upload_cancel_sucess);
			dialog.hideButton1();
			dialog.setButton2(R.string.mzw_dialog_back,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
		}

	}

	/**
	 * 处理上传的监听
	 * 
	 */

	private class UpLoadListener implements DataListener {
		/**
		 * Counts progress callbacks in which the sent amount equals the total; `onPrepare` resets
		 * it to 0 for each upload.
		 */
		int count;
		private SaveFile saveFile = null;

		public UpLoadListener(SaveFile sf) {
			this.saveFile = sf;
		}

		@Override
		public void onPrepare() {
			Log.d(TAG, "UPLOAD - onPrepare");
			// Resetting here means a DAO reused for another request starts counting again from 0.
			count = 0;
			hideInputMethod();
			progressTv.setText(R.string.mzw_dialog_progress_upload_prepare);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			dialog.hideButton1();
			dialog.setButton2(R.string.mzw_cancel,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancelling during the upload deletes the local file first, then
							// flags the cancel and stops the request.
							deleteFile(saveFile);
							uploadAtomicBoolean.set(true);
							uploadV2Dao.stopHTTP();
						}
					});
		}

		@Override
		public void onError(int resultCode, Throwable ex, Object obj) {
			Log.d(TAG, "UPLOAD - onError");
			progressBar.setVisibility(View.GONE);
			// The local backup file is deleted for every upload error, whether the user cancelled
			// or the request failed.
			deleteFile(saveFile);
			// A set flag means the user cancelled, so this error is the stopped request and is
			// reported as a cancellation, not as a network failure.
			if (uploadAtomicBoolean.get()) {
				progressTv.setText(R.string.mzw_cancel_sucess);
				dialog.hideButton1();
				dialog.setButton2(
						com.jaldara.libs.dao.R.string.mzw_dialog_userinfo_confirm,
						BackupDialogFactotry.this);
				Toast.makeText(context, R.string.mzw_cancel_sucess,
						Toast.LENGTH_SHORT).show();
				uploadAtomicBoolean.set(false);
			} else {

				if (HttpError.httpErrorDict.containsKey(resultCode)) {
					progressTv.setText(HttpError.httpErrorDict
							.get(resultCode));
					dialog.hideButton1();
					dialog.setButton2(R.string.mzw_dialog_confirm,
							BackupDialogFactotry.this);
					uploadAtomicBoolean.set(false);
				} else if (HttpError.httpServerErrorDict
						.containsKey(resultCode)) {
					progressTv.setText(HttpError.httpServerErrorDict
							.get(resultCode));
					dialog.hideButton1();
					dialog.setButton2(R.string.mzw_dialog_confirm,
							BackupDialogFactotry.this);
					dialog.setCallBack(null);
					uploadAtomicBoolean.set(false);
				} else {
					progressTv.setText(context
							.getString(R.string.mzw_dialog_progress_upload_error_unkonw_code,
									resultCode));
					dialog.hideButton1();
					dialog.setButton2(R.string.mzw_dialog_confirm,
							BackupDialogFactotry.this);
					dialog.setCallBack(null);
					uploadAtomicBoolean.set(false);
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		}

		@Override
		public void onCompleting(Object obj) {
			Log.d(TAG, "UPLOAD - onCompleting");
		}

		@Override
		public void onComplete(Object obj) {

			// Reads the parsed response list that the request stores under `datas` and uses only
			// its first entry; code 1 marks success.
			UploadResult result = ((List<UploadResult>) ((ExecuteRequest) obj)
					.getOutExtends("datas")).get(0);
			progressBar.setVisibility(View.GONE);
			if (result.getCode() == 1) {
				Log.d(TAG, "UPLOAD - onComplete" + result.getCode());
				// Fills the local record with the server's id, owner, download URLs, icon, size
				// and game identifiers, and stamps it with the current time, before it is added to
				// the download history.
				saveFile.setType(-2);
				saveFile.setId(result.getId());
				saveFile.setUid(Integer.valueOf(result.getUid()));
				saveFile.setURL(result.getDownloadPath());
				saveFile.setBaiduUrl(result.getBaiduUrl());
				saveFile.setIcon(result.getIcon());
				saveFile.setSize(result.getSize());
				saveFile.setDateTimeMillis(System.currentTimeMillis());
				saveFile.setGameAppId(result.getGameAppid());
				saveFile.setGameId(result.getGameId());
				// History is updated before `callBack` is notified, so a listener that reads the
				// history already sees the uploaded save.
				Session.getInstance().getmDownloadManager()
						.addHistory(saveFile);
				progressTv.setText(R.string.mzw_dialog_complete_upload);
				dialog.showButton1();
				dialog.setButton1(R.string.mzw_dialog_share,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(context,UmengEvents.EVENT_SAVEFILE_21);
								excuteShare(saveFile.getId(), null);
							}
						});
				dialog.showButton2();
				dialog.setButton2(R.string.mzw_dialog_confirm,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(context,UmengEvents.EVENT_SAVEFILE_22);
								dialog.dismiss();

							}
						});
				if (callBack != null) {
					callBack.onUpLoadComplete(saveFile);
				}
				dialog.setCallBack(null);
			} else {
				deleteFile(saveFile);
				progressTv.setText(result.getErrorMsg());
				dialog.hideButton1();
				dialog.setButton2(R.string.mzw_dialog_cancel,
						BackupDialogFactotry.this);
				dialog.setCallBack(null);
			}
			dialog.show();
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "UPLOAD - onCancel");
			uploadAtomicBoolean.set(false);
			MobclickAgent.onEvent(context,UmengEvents.EVENT_SAVEFILE_20);
			progressTv.setText(R.string.mzw_dialog_cancle_upload_cancel_sucess);
		}

		@Override
		public void onProgress(long progress, long len) {
			Log.d(TAG, "UPLOAD - onProgress:" + progress + ",len:" + len);
			// Progress is shown only from the first callback where the sent amount equals the
			// total onward. For example, (0, 500) is skipped, (500, 500) sets the count to 1 and
			// is shown, and a later (10, 2000) is shown as well.
			if (progress == len) {
				count++;
			}
			if (count != 0) {
				progressTv.setText(context.getString(
						R.string.mzw_dialog_progress_upload_loadding_num,
						Formatter.formatFileSize(context, progress),
						Formatter.formatFileSize(context, len)));
				progressBar.setProgress((int) progress);
				progressBar.setMax((int) len);
			}
		}
	}

	// 删除文件
	private void deleteFile(SaveFile sf) {
		// Does nothing for an empty path, and only logs when the file is already gone.
		if (!TextUtils.isEmpty(sf.getLocalPath())) {
			File f = new File(sf.getLocalPath());
			if (f.exists()) {
				// 删除文件
				Log.i(TAG, "delete:" + f.getAbsolutePath());
				f.delete();
			} else {
				Log.i(TAG, "empty" + f.getAbsolutePath());
			}
		}
	}

	private UpLoadGameSaveV2Dao createUpLoadV2Dao(DataView view,
			SaveFile saveFile, DataListener listener) {
		// The request starts with empty parameter and content maps; the save file, the logged-in
		// user and the optional view go to the DAO instead.
		HashMap<String, PostRequest.PostContent> postContents = new HashMap<String, PostRequest.PostContent>();
		HashMap<String, String> parameters = new HashMap<String, String>();

		PostRequest postRequest = new PostRequest(
				"http://upload.savehub.example/api/mzw_sf_upload_2.php", parameters, postContents);
		UpLoadGameSaveV2Dao dao = new UpLoadGameSaveV2Dao(saveFile,
				MzwAccountManager.getInstance().loadUser(context), view,
				postRequest);
		dao.setListener(listener);
		return dao;
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideInputMethod() {
		// Hides the keyboard for whichever of the description, title or comment fields has focus,
		// checked in that order; if none has focus, nothing is hidden.
		if (imm == null) {
			imm = (InputMethodManager) dialog.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		}
		if (descriptionEditText.isFocused()) {
			imm.hideSoftInputFromWindow(descriptionEditText.getWindowToken(), 0);
		} else if (titleEditText.isFocused()) {
			imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
		}else if(commentEditText.isFocused()){
			imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
		}
	}

}
