/*
 * Shows one save file's details in a single ListView and drives its download, use and comment
 * controls. The header (title, icon, version, size, time or count, author, description) and both
 * footers are inflated in code. setData inflates them, fills them, sets the adapter, picks the
 * button group from the save file's type, registers the download listener and loads the first
 * comment page; release unregisters the listener. Comment-list replies set canSendComment and,
 * through updateComment, switch the list bottom between the status/share footer and a
 * "more/complete" footer. A sent comment is inserted at the top locally rather than refetched.
 */
package com.jaldara.gamehelper.savefile.fragment;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.listener.impl.HttpSimpleListenerImpl;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.gamehelper.savefile.act.SaveFileDetailActivity;
import com.jaldara.gamehelper.savefile.adapter.CommentAdapter;
import com.jaldara.gamehelper.utils.BackupDialogFactotry;
import com.jaldara.gamehelper.utils.DownloadDialogFactory;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.gamehelper.widget.SimpleProgressDialog;
import com.jaldara.lib.datainterface.domain.PackageItem;
import com.jaldara.lib.datainterface.domain.Result;
import com.jaldara.lib.manager.DownloadManager;
import com.jaldara.lib.manager.DownloadStatus;
import com.jaldara.lib.manager.ManagerBean;
import com.jaldara.lib.manager.checker.CheckErrorStatus;
import com.jaldara.lib.manager.listener.DownloadWraperListener;
import com.jaldara.lib.network.PostRequest;
import com.jaldara.lib.network.SimpleHttpListener;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.utils.DateUtil;
import com.jaldara.lib.utils.CommonUtil;
import com.jaldara.lib.utils.GeneralUtils;
import com.jaldara.lib.utils.SystemApiUtil;
import com.jaldara.lib.utils.share.system.SystemShare;
import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.lib.view.common.DataView;
import com.jaldara.libs.accounts.impl.MzwAccountManager;
import com.jaldara.libs.accounts.userinfo.UserLoginActivity;
import com.jaldara.libs.bean.SaveFileComment;
import com.jaldara.libs.dao.impl.SaveFileCommentDao;
import com.jaldara.libs.dao.impl.SaveFileSendCommentDao;
import com.nostra13.universalimageloader.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 详情界面，head和footer都是动态添加的
 */
public class DetailFragment extends BaseDetailFragment {

	/**
	 * 是否可以发表评论，1：不可以，没有分享 ;2:不可以，已经分享但正在审核，3可以发表
	 */
	private int canSendComment = 1;

	/**
	 * Taken from the Session singleton in the constructor; start, cancel, history and status calls
	 * here go through it or the same Session accessor.
	 */
	private DownloadManager dm;

	/**
	 * 下载监听器
	 */
	private DownloadListener listener;


	/**
	 * Built on first use by getmInflater from the fragment's context.
	 */
	private LayoutInflater mInflater;

	/**
	 * 标题
	 */
	private TextView titleTv;
	/**
	 * 图标
	 */
	private ImageView iconView;
	/**
	 * 版本
	 */
	private TextView versionTv;
	/**
	 * 尺寸
	 */
	private TextView sizeTv;
	/**
	 * 下载次数或上传时间
	 */
	private TextView countOrTimeTv;

	/**
	 * 作者
	 */
	private TextView authorTv;
	/**
	 * 作者信息标题
	 */
	private TextView infTagTv;
	/**
	 * 作者信息内容(描述)
	 */
    private TextView infTv;



	/**
	 * 评论标题
	 */
	private TextView commentTv;
	/**
	 * head部分的View
	 */
	private View headView;


	/**
	 * Created in setDataToView; its row count decides between the empty view and the "more"
	 * footer, and whether more pages remain.
	 */
	private CommentAdapter adapter;
	/**
	 * Comment-list DAO, created once in doApi with page size 10 and reused by the retry button;
	 * its current page and total count drive the footer and the header count.
	 */
	private SaveFileCommentDao dao;
	/**
	 * Built on the first send only, so the user and save-file id captured then are kept for later
	 * sends; only the content changes per call.
	 */
	private SaveFileSendCommentDao sendDao;

	/**
	 * Text inside footView2 that shows loading, "more" or "complete".
	 */
	private TextView footTv;// 底部textview
	/**
	 * Status footer with loading, server-error, empty, error and share sub-views; it stays the
	 * list footer until comments exist.
	 */
	private DataView footView1;
	/**
	 * "More/complete" footer that replaces footView1 once the list has rows.
	 */
	private View footView2;

	/**
	 * Share group inside footView1, shown in place of the error view when the server reports code
	 * 1 or 2.
	 */
	private ViewGroup shareViewGroup;
	private View shareBtnView;

	/**
	 * Built lazily by getProgressDialog; shown while a comment is being posted.
	 */
	private SimpleProgressDialog progressDialog;
	/**
	 * Built lazily by getDialogFactory, which attaches its listeners once.
	 */
	private BackupDialogFactotry dialogFactory;

	/**
	 * Click handlers for these injected views are named by string in the annotation, so they have
	 * no direct callers in this code, hence the unused-warning suppressions below.
	 */
	@ViewInject(id = R.id.mzw_detail_btn_deletedownload, visible = View.VISIBLE, clickMethod = "clickCancel")
	ImageView cancelDownloadView;
	/**
	 * Hidden at first; shown on a download error or stop, swapping places with the cancel button.
	 */
	@ViewInject(id = R.id.mzw_detail_btn_restartdownload, visible = View.GONE, clickMethod = "clickRestart")
	ImageView restartView;

	/**
	 * Single list holding the header, the comment rows and the current footer.
	 */
	@ViewInject(id = R.id.mzw_detail_comment_lv)
	ListView commentLv;

	/**
	 * Both comment entries open the same handler.
	 */
	@ViewInject(id = R.id.mzw_detail_my_comment, visible = View.VISIBLE, clickMethod = "clickComment")
	View commentView;

	@ViewInject(id = R.id.mzw_detail_my_comment2, visible = View.VISIBLE, clickMethod = "clickComment")
	View commentView2;

	@ViewInject(id = R.id.mzw_detail_share_img, clickMethod = "clickShare")
	View shareView;

	@ViewInject(id = R.id.mzw_detail_share_img2, clickMethod = "clickShare")
	View shareView2;

	/**
	 * Use, download and downloading groups are toggled together by showdownloadStatus; every call
	 * here makes exactly one of them visible.
	 */
	@ViewInject(id = R.id.mzw_detail_use_btns)
	View useViews;

    @ViewInject(id = R.id.mzw_detail_download_btns)
    View downloadViews;

	@ViewInject(id = R.id.mzw_detail_use, clickMethod = "clickUse")
	View useView;

	@ViewInject(id = R.id.mzw_detail_download, clickMethod = "clickDownload")
	View downloadView;

	@ViewInject(id = R.id.mzw_detail_download_loading)
	View downloadingViews;

	/**
	 * Indeterminate while waiting for the server; onProgress switches it to determinate.
	 */
	@ViewInject(id = R.id.mzw_detail_download_progress)
	ProgressBar downloaddingPb;
	@ViewInject(id = R.id.mzw_detail_download_percent_tv)
	TextView downloaddingRightTv;
	@ViewInject(id = R.id.mzw_detail_download_progress_tv)
	TextView downloaddingLeftTv;

	/**
	 * The listener is created here but only registered in setData.
	 */
	public DetailFragment() {
		dm = Session.getInstance().getmDownloadManager();
		listener = new DownloadListener();
	}

	/**
	 * canSendComment starts at 1, so before any comment-list reply a tap shows the first toast; 2
	 * shows the second; any other value opens the comment dialog, whose send button calls sendApi.
	 * The empty view of footView1 also routes here.
	 */
	void clickComment(View v) {
        MobclickAgent.onEvent(getActivity(), UmengEvents.EVENT_SAVEFILE_12);
		if (canSendComment == 1) {
			Toast.makeText(context, R.string.mzw_dialog_detail_inf1, Toast.LENGTH_SHORT).show();
		}else if (canSendComment == 2) {
			Toast.makeText(context, R.string.mzw_dialog_detail_inf2, Toast.LENGTH_SHORT).show();
		}else {
			getDialogFactory().openComment(new BackupDialogFactotry.CommentCallBack() {

				@Override
				public void sendComment(String comment) {
					sendApi(comment);
				}
			});
		}

	}

	@SuppressWarnings("unused")
	void clickDownload(View v) {
        MobclickAgent.onEvent(getActivity(), UmengEvents.EVENT_SAVEFILE_11);
		// Progress and status for this start come back through DownloadListener.
		dm.start(saveFile);

	}
	
	@SuppressWarnings("unused")
	void clickShare(View v) {
        MobclickAgent.onEvent(getActivity(), UmengEvents.EVENT_SAVEFILE_13);
		/**检测是否有下载地址：**/
		if((TextUtils.isEmpty(saveFile.getBaiduUrl())&&System.currentTimeMillis()-saveFile.getDateTimeMillis()<=(3*60*60*1000))||!TextUtils.isEmpty(saveFile.getBaiduUrl())&&saveFile.getBaiduUrl().indexOf("http://")==-1){
			Toast.makeText(getActivity(), R.string.mzw_download_error2, Toast.LENGTH_SHORT).show();
		}else{
			SystemShare.getInstance().share(context,
					new SystemShare.ShareMsg(getString(R.string.mzw_shared_text,
							saveFile.getAppName(), saveFile.getDescription(),
							saveFile.getBaiduUrl()), getString(R.string.mzw_shared)));
		}
	}

	@SuppressWarnings("unused")
	void clickUse(View v) {
        MobclickAgent.onEvent(getActivity(), UmengEvents.EVENT_SAVEFILE_16);
		// Same restore call, with 1, that runs after a finished download when the app is not
		// installed.
		getDialogFactory().restore(saveFile,1);
	}

	@SuppressWarnings("unused")
	void clickCancel(View v) {
        MobclickAgent.onEvent(getActivity(), UmengEvents.EVENT_SAVEFILE_14);
		dm.cancel(saveFile);
	}

	@SuppressWarnings("unused")
	void clickRestart(View v) {

		// Removes the stored history record for this save file, then starts the download again.
		ManagerBean bean = dm.getHistoryBean(saveFile);
		dm.deleteHistory(bean);
		Session.getInstance().getmDownloadManager().start(saveFile);

	}

	/**
	 * 得到dialog管理对象，该对象含有本类需要的dialog的单例引用
	 * 
	 * @return
	 */
	public BackupDialogFactotry getDialogFactory() {
		// Listeners are attached only when the factory is first built. Only status 5 is acted on:
		// it starts the save file stored in the clicked view's tag, with false as the second
		// argument.
		if (dialogFactory == null) {
			dialogFactory = new BackupDialogFactotry(context);
			dialogFactory.setListener(new DownloadDialogFactory.DialogConfirmListener() {

				@Override
				public void callBack(int status, View v) {
					if (status == 5) {
						Session.getInstance().getmDownloadManager().start((SaveFile) v.getTag(), false);
					}

				}
			});
			// When a restore finds the save file missing, the download group is shown again so the
			// user can fetch it.
			dialogFactory.setCallBack3(new BackupDialogFactotry.CallBack3() {

				@Override
				public void saveFileIsNotExit(SaveFile sf) {
					DetailFragment.this.showdownloadStatus(View.VISIBLE, View.GONE, View.GONE);

				}
			});
		}

		return dialogFactory;
	}

	/**
	 * Lazily built once and reused for every send.
	 */
	public SimpleProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new SimpleProgressDialog(context);
		}
		return progressDialog;

	}
	/**
	 * 发送请求api
	 * 
	 * @param comment 评论
	 * 
	 */
	private void sendApi(String comment) {
		// Without a login the comment is not sent: the login screen opens and a toast explains
		// why.
		if (!MzwAccountManager.getInstance().isLogin(context)) {
			CommonUtil.startActivity(context, UserLoginActivity.class);
			Toast.makeText(context, R.string.mzw_share_login, Toast.LENGTH_SHORT).show();
			return;
		}
		// With no network an info dialog is shown and nothing is posted.
		if (!GeneralUtils.isNetworkEnable(context)) {
			getDialogFactory().showDialog(3, R.string.mzw_share_notice, R.string.mzw_warn_network_disable_message, R.string.mzw_dialog_konw, -1);
			return;
		}
		// The request starts with an empty parameter map; the user and save-file id are passed to
		// the DAO only on this first build.
		if (sendDao == null) {
			Map<String, String> parameter = new HashMap<String, String>();

			PostRequest postRequest = new PostRequest("http://api.example/api/sf/sendcomment.php", parameter, null);
			sendDao = new SaveFileSendCommentDao(null, postRequest, new SimpleHttpListener2Impl(context), MzwAccountManager.getInstance().loadUser(context), saveFile.getId());
		}
		// Content must be set before first(true) posts it; the result arrives in
		// SimpleHttpListener2Impl.
		sendDao.setContent(comment);
		sendDao.first(true);

	}

	/**
	 * Runs for the first load and for the footView1 retry button.
	 */
	private void doApi() {
		if (dao == null) {
			dao = new SaveFileCommentDao(footView1, "http://api.example/api/sf/commentlist.php");
			dao.setHttpListener(new SimpleHttpListenerImpl());
			dao.setPageSize(10);

		}
		// The list is keyed by the save file's md5, set again on every call.
		dao.setId(saveFile.getMd5());
		dao.first(true);
	}

	/**
	 * 得到view的布局xml文件
	 * 
	 * @return
	 */
	@Override
	public int getLayoutId() {
		return R.layout.frag_detail;
	}

	/**
	 * 设置数据
	 * 
	 * @param saveFile
	 */
	@Override
	public void setData(final SaveFile saveFile) {
		// Header and footers must be inflated before setDataToView fills them and adds them to the
		// list; the download listener is registered last.
		initHeadView();
		initFootView1();
		initFootView2();
		setDataToView(saveFile);
		dm.registerWrapListener(listener);
	}

	private void setDataToView(SaveFile saveFile) {
		// Type 0 shows the download group, -1 the indeterminate progress view, and any other value
		// the use group.
		int type = 0;
		type = saveFile.getType();
		// 先直接设置head view和 footview
		// head view
		titleTv.setText(saveFile.getTitle());
		versionTv.setText(getString(R.string.mzw_detail_version, saveFile.getVersionName()));
		sizeTv.setText(getString(R.string.mzw_detail_size, Formatter.formatFileSize(context, saveFile.getSize())));
		infTv.setText(saveFile.getDescription());
		// 没有网络图标时使用本地缓存的图标
		if (TextUtils.isEmpty(saveFile.getIcon())) {
			if (!TextUtils.isEmpty(saveFile.getIconCachePath())) {
				ImageUtil.getBitmap("gsv://" + saveFile.getIconCachePath(), iconView, null, ImageUtil.getCustomizeOption(R.drawable.mzw_general_nopic), -1, null);
			} else {
				Log.e("mzw_test", "detail loadImg ERROR");
			}
		} else {
			ImageUtil.getBitmap(saveFile.getIcon(), iconView, null, ImageUtil.getCustomizeOption(R.drawable.mzw_general_nopic), -1, null);
		}
		// A non-zero time shows the upload time; zero shows the download count instead.
		if (saveFile.getDateTimeMillis() != 0) {
			countOrTimeTv.setText(getString(R.string.mzw_detail_time, DateUtil.converTime(saveFile.getDateTimeMillis())));
		} else {
			countOrTimeTv.setText(getString(R.string.mzw_detail_count, saveFile.getDownloadCount()));
		}

		// Without an author, the text built from the app name is shown.
		if (!TextUtils.isEmpty(saveFile.getAuthor())) {
			authorTv.setText(getString(R.string.mzw_detail_author, saveFile.getAuthor()));
		} else {
			authorTv.setText(getString(R.string.mzw_detail_game_local, saveFile.getAppName()));
		}

		// Header and footer are added before setAdapter, which ListView on older Android versions
		// requires.
		commentLv.addHeaderView(headView);
		commentLv.addFooterView(footView1);
		adapter = new CommentAdapter(context);
		commentLv.setAdapter(adapter);
		if (type == 0) {
			showdownloadStatus(View.VISIBLE, View.GONE, View.GONE);
		}else if (type == -1) {
			showProgressView();
		}else {
			showdownloadStatus(View.GONE, View.VISIBLE, View.GONE);
		}

		// Runs after the adapter exists, because the reply listener adds rows to it.
		doApi();

	}

	private void initHeadView() {
		// Inflated with no parent; it is attached later as a list header.
		headView = getmInflater().inflate(R.layout.frag_detail_head, null);
		
		// Setting a listener, even an empty one, makes the header clickable, so it takes its own
		// touches.
		headView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		titleTv = (TextView) headView.findViewById(R.id.mzw_detail_title);
		iconView = (ImageView) headView.findViewById(R.id.mzw_detail_icon);
		versionTv = (TextView) headView.findViewById(R.id.mzw_detail_version);
		sizeTv = (TextView) headView.findViewById(R.id.mzw_detail_size);
		countOrTimeTv = (TextView) headView.findViewById(R.id.mzw_detail_countortime);
		authorTv = (TextView) headView.findViewById(R.id.mzw_detail_author);
		infTagTv = (TextView) headView.findViewById(com.jaldara.libs.dao.R.id.mzw_index_selected_text);
		infTagTv.setText(R.string.mzw_detail_info_tag);
		infTv = (TextView) headView.findViewById(R.id.mzw_detail_inf_tv);

		commentTv = (TextView) headView.findViewById(R.id.mzw_detail_comment_text);

	}

	private void initFootView1() {
		// Retry is enabled, and the ids tell the DataView which child to show for each load state.
		footView1 = (DataView) getmInflater().inflate(R.layout.frag_detail_foot,null);
		footView1.setShowRetry(true);
		footView1.setLoadingid(com.jaldara.libs.dao.R.id.mzw_data_loading);
		footView1.setServerErrorId(com.jaldara.libs.dao.R.id.mzw_data_server_error);
		footView1.setEmptyid(com.jaldara.libs.dao.R.id.mzw_data_empty);
		footView1.setErrorId(com.jaldara.libs.dao.R.id.mzw_data_error);
		// Retry reruns the same DAO request.
		footView1.setRetryOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doApi();
			}
		});
		shareViewGroup = (ViewGroup) footView1.findViewById(R.id.mzw_data_share);
		shareBtnView = shareViewGroup.findViewById(R.id.mzw_detail_share);
		// Tapping the empty view behaves like the comment button.
		footView1.findViewById(com.jaldara.libs.dao.R.id.mzw_data_empty).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickComment(v);

			}
		});
	}

	private void initFootView2() {
		// Built here but added to the list only once comments exist.
		footView2 = getmInflater().inflate(R.layout.frag_detail_foot2, null);
		footTv = (TextView) footView2.findViewById(R.id.mzw_comment_foot2_tv);
	}

	/**
	 * Resets the bar to indeterminate at 0 of 100 and shows cancel instead of restart until real
	 * progress arrives.
	 */
	private void showProgressView() {
		showdownloadStatus(View.GONE, View.GONE, View.VISIBLE);
		restartView.setVisibility(View.GONE);
		cancelDownloadView.setVisibility(View.VISIBLE);
        downloaddingPb.setIndeterminate(true);
		downloaddingLeftTv.setText(R.string.mzw_detail_downloadding_server);
		downloaddingRightTv.setText(R.string.mzw_empty);
        downloaddingPb.setMax(100);
		downloaddingPb.setProgress(0);


	}

	@Override
	protected void release() {
		// Pairs with the registration in setData.
		dm.unregisterWrapListener(listener);

	}

	private LayoutInflater getmInflater() {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(context);
		}
		return mInflater;
	}

	/**
	 * 服务器返回的错误码
	 * 
	 * @param code
	 *            ： 1：显示未分享，2 ：已经分享但是正在审核；
	 */
	private void showShareView(final int code) {
		// The error state is shown and its own view hidden, so the footer area holds only the
		// share group.
		footView1.showErrorView();
		footView1.getErrorView().setVisibility(View.GONE);
		shareViewGroup.setVisibility(View.VISIBLE);

		// Code 1 uploads and then relies on the backup or share callbacks; code 2 only shares.
		// Both success paths call updateComment(3), which allows commenting.
		shareBtnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (code == 1) {
					// The callbacks are set after the upload has been started.
					getDialogFactory().showUpLoadProgress(R.string.mzw_detail_dialog_title, null);
					getDialogFactory().excuteUpLoad(saveFile);

					getDialogFactory().setCallBack(new BackupDialogFactotry.CallBack() {

						@Override
						public void onUpLoadComplete(SaveFile sf) {

						}

						@Override
						public void onBackupComplete(SaveFile t) {
							updateComment(3);

						}
					});

					getDialogFactory().setShareCallBack(new BackupDialogFactotry.CallBack2() {

						@Override
						public void onComplete() {
							updateComment(3);
							shareViewGroup.setVisibility(View.GONE);

						}
					});

				} else if (code == 2) {
					// Here the share callback is set before excuteShare is called.
					getDialogFactory().setShareCallBack(new BackupDialogFactotry.CallBack2() {

						@Override
						public void onComplete() {
							updateComment(3);
							shareViewGroup.setVisibility(View.GONE);

						}
					});
					getDialogFactory().excuteShare(saveFile.getId(), null);
				}

			}
		});
	}

	/**
	 * Guards against adding footView2 twice; set by updateComment or by the first successful send.
	 */
	private boolean footView2isadd = false;

	/**
	 * 根据状态更新评论信息数量
	 * 
	 * @param code
	 *            1：显示未分享，2 ：已经分享但空游正在审核；3 成功；
	 */
	private void updateComment(int code) {
		// Codes 1 and 2 both set canSendComment to 2, so clickComment shows the second toast for
		// either; code 3 enables commenting; any other code changes nothing.
		if (code == 1 || code == 2) {
			canSendComment = 2;
			showShareView(code);
		} else if (code == 3) {
			canSendComment = 3;
			commentTv.setText(getString(R.string.mzw_detail_comment_num, dao.getTotalCount()));
			// No rows shows the empty view, whose tap opens the comment dialog.
			if (adapter.getCount() == 0) {
				footView1.showEmptyView();
			} else {
				// On page 1 footView1 is swapped for footView2 once; every branch then refreshes
				// the footer.
				if (dao.getCurrentPage() == 1) {
					if (!footView2isadd) {
						commentLv.removeFooterView(footView1);
						commentLv.addFooterView(footView2);
						footView2isadd = true;
					}
					updateFootView();
				} else {
					updateFootView();
				}

			}
		}
	}

	/**
	 * 更新footerview，因为是可以加载更多的，所以需要改动
	 */
	private void updateFootView() {

		// More remain while the server total exceeds the loaded rows. Example: total 23 with 10
		// loaded shows "more" and a tap fetches the next page; after three pages 23 equals 23, so
		// the click is removed, the background cleared and grey "complete" text shown.
		if (dao.getTotalCount() > adapter.getCount()) {
			footView2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dao.next();
				}
			});
			footTv.setText(R.string.mzw_comment_more);
		} else {

			footView2.setOnClickListener(null);
			footView2.setBackgroundResource(android.R.color.transparent);
			footTv.setTextAppearance(context, R.style.text_grey_14sp);
			footTv.setText(R.string.mzw_comment_complete);
		}

	}

	// 切换下载、使用、下载中三组按钮的显示状态
	private void showdownloadStatus(int downup, int use, int downding) {
		// Arguments are visibilities for the download, use and downloading groups, in that order.
		downloadViews.setVisibility(downup);
		useViews.setVisibility(use);
		downloadingViews.setVisibility(downding);

	}

	/**
	 * 下载监听器
	 * 
	 * 
	 */
	private class DownloadListener implements DownloadWraperListener {

		/**
		 * The manager reports every download, so events are filtered to this save file by equals.
		 */
		@Override
		public void onChangeStatus(int status, ManagerBean bean) {
			if (bean.getItem().equals(saveFile)) {
				updateDownloaddingView(bean, status);
			}

		}

		@Override
		public void onProgress(ManagerBean bean, long total, long max,
				String currentLoaded, String percent) {
			Log.d(TAG, "bean.getCurrentLoaded():"+bean.getCurrentLoaded()+",bean.getPreviousSpeedText():"+bean.getPreviousSpeedText());
			// Progress is only drawn once both display texts exist.
			if (bean.getItem().equals(saveFile) && bean.getCurrentLoaded() != null && bean.getPreviousSpeedText() != null) {
				// Values are divided by 10000 to fit ProgressBar's int range while keeping the
				// ratio. Example: max 52,428,800 and total 13,107,200 become 5242 and 1310.
				if (max > 10000) {
					total = (long) (total / 10000.0f);
					max = (long) (max / 10000.0f);
				}
				downloaddingPb.setIndeterminate(false);
				downloaddingPb.setMax((int) max);
				downloaddingPb.setProgress((int) total);
				downloaddingLeftTv.setText(bean.getCurrentLoaded());
				downloaddingRightTv.setText(bean.getPreviousSpeedText());

			}

		}

		@Override
		public void onError(long key, int errorId,int status, ManagerBean bean) {
			if (bean.getItem().equals(saveFile)) {
				// -6000 carries a check status; each known status opens its own dialog, and any
				// other status restarts with false. Other error ids show redownload text and the
				// restart button.
				if (errorId == -6000) {
					if(status == CheckErrorStatus.NETWORK_DISABLE.ordinal()){
						getDialogFactory().showDialog(3, (SaveFile) bean.getItem());
					}else if(status == CheckErrorStatus.NETWORK_GPRS.ordinal()){
						getDialogFactory().showDialog(5, (SaveFile) bean.getItem());
					}else if(status == CheckErrorStatus.SDCARD_UNENOUGH.ordinal()){
						getDialogFactory().showDialog(6, (SaveFile) bean.getItem());
					}else if(status == CheckErrorStatus.SDCARD_UNMOUNTED.ordinal()){
						getDialogFactory().showDialog(4, (SaveFile) bean.getItem());
					}else{
						Session.getInstance().getmDownloadManager().start(bean.getItem(),false);
					}
				} else {
					Log.i(TAG, "error!");
					downloaddingLeftTv.setText(R.string.mzw_download_redownload);
					restartView.setVisibility(View.VISIBLE);
					cancelDownloadView.setVisibility(View.GONE);
					
				}

			}

		}

		/**
		 * The remaining callbacks are not used by this screen.
		 */
		@Override
		public void onDriveChanged(ManagerBean bean) {

		}

		@Override
		public void onVCodeCall(String callbak, StringBuilder filePath) {

		}

		@Override
		public void onUrlLoaded(ManagerBean bean) {

		}

		@Override
		public void onDataChanged() {

		}

	}

	/**
	 * 更新 downloadding 视图
	 * 
	 * @param bean
	 * @param id
	 */
	private void updateDownloaddingView(ManagerBean bean, int id) {
		// The downloading group is shown first; the manager's own status, not the passed id,
		// chooses the final state.
		showdownloadStatus(View.GONE, View.GONE, View.VISIBLE);
		DownloadStatus status = dm.getStatus(bean.getItem());
		Log.i(TAG, status.toString());
		switch (status) {
			case STARTED:
			case WAIT:
			case STARTING:
				showProgressView();
				break;
			case DOWNLOADED:
				showdownloadStatus(View.GONE, View.VISIBLE, View.GONE);
				// "use" restores from the downloaded file, as the list rows do
				saveFile.setLocalPath(bean.getItem().getSavePath());
				
				// Marks the cached package as having a data package; a missing cache entry is
				// skipped.
				PackageItem item = Session
						.getInstance()
						.getmPackageMemCache()
						.get(bean.getItem().getPackagename());
				if(item != null){
					item.setHasDataPackage(true);
				}
				// Restore starts at once when the app is not installed; otherwise a two-button
				// dialog offers restore or dismiss.
				if (!SystemApiUtil.isAppInstall(context.getPackageManager(), saveFile.getPackagename())) {
					
					getDialogFactory().restore(saveFile, 1);
                    MobclickAgent.onEvent(getActivity(), UmengEvents.EVENT_SAVEFILE_15);
				} else {
					getDialogFactory().getDialog().createOrUpdate(R.string.mzw_notice, R.string.mzw_dialog_savefile_download_over);
					getDialogFactory().getDialog().showButton1();
					getDialogFactory().getDialog().showButton2();
					getDialogFactory().getDialog().setButton1(R.string.mzw_dialog_savefile_download_btn_right, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getDialogFactory().restore(saveFile, 1);
						}

					});
					getDialogFactory().getDialog().setButton2(R.string.mzw_dialog_savefile_download_btn_left, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getDialogFactory().getDialog().dismiss();
						}
					});
					getDialogFactory().getDialog().show();
				}
				break;
			case NULL:

				// No status returns to the download group.
				showdownloadStatus(View.VISIBLE, View.GONE, View.GONE);
				break;
			case ERROR:
			case STOPED:
				// Error and stop leave the downloading group visible, with restart in place of
				// cancel.
				downloaddingLeftTv.setText(R.string.mzw_download_redownload);
				restartView.setVisibility(View.VISIBLE);
				cancelDownloadView.setVisibility(View.GONE);
				break;

		}

	}

	/**
	 * 评论回调接口
	 * 
	 * 
	 */
	private class SimpleHttpListenerImpl implements SimpleHttpListener<SaveFileComment> {

		@Override
		public void onPrepare() {
			// footTv belongs to footView2, so the loading text matters once a page has already
			// loaded.
			if (dao.getCurrentPage() >= 1) {
				footTv.setText(R.string.mzw_comment_loadding);

			}

		}

		@Override
		public void onError(int errorId, Throwable throwable, Object obj) {

		}

		@Override
		public void onComplete(int totalCount, List<SaveFileComment> datas) {

			// Set before the data check; updateComment may lower it to 2. A null or empty reply
			// leaves it at 3 and changes nothing else.
			canSendComment = 3;
			if (datas != null && datas.size() > 0) {
				SaveFileComment sfComment = datas.get(0);
				// The first element's code governs the reply; rows are added only for code 3 with
				// a comment id, so a status-only reply adds none.
				if (sfComment.getCode() == 3 && !TextUtils.isEmpty(sfComment.getCommentId())) {
					adapter.addAll(datas);
				}
				// A save file without a server id takes its id, link, URL, time and game ids from
				// the reply and is recorded in the download history.
				if(TextUtils.isEmpty(saveFile.getId())){
					saveFile.setId(sfComment.getId());
					saveFile.setBaiduUrl(sfComment.getBaiduUrl());
					saveFile.setURL(sfComment.getDownloadPath());
					saveFile.setDateTimeMillis(sfComment.getDateTimeMillis());
					saveFile.setGameId(sfComment.getGameId());
					saveFile.setGameAppId(sfComment.getGameAppId());
					Session.getInstance().getmDownloadManager().addHistory(saveFile);
				}
				((SaveFileDetailActivity)getActivity()).setUpdate(saveFile, 2);
				// The first element's code decides whether the share footer or the comment footer
				// is shown.
				updateComment(sfComment.getCode());

			}
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onCompleting(int totalCount, List<SaveFileComment> datas) {

		}

	}

	/**
	 * 发送评论的回调接口
	 * 
	 * 
	 */
	private class SimpleHttpListener2Impl extends HttpSimpleListenerImpl<Result> {

		public SimpleHttpListener2Impl(Context context) {
			super(context);
		}

		@Override
		public void onPrepare() {
			// Blocks the screen while the comment is posted.
			getProgressDialog().setInfo(R.string.mzw_dialog_comment_loadding);
			getProgressDialog().show();

		}

		@Override
		public void onError(int errorId, Throwable throwable, Object obj) {
			// The parent handles the error first, then the dialog is closed.
			super.onError(errorId, throwable, obj);
			getProgressDialog().dismiss();

		}

		@Override
		public void onComplete(int totalCount, List<Result> datas) {
			// Null or empty replies count as failure. Code 1 is success, 2 and 3 show their own
			// toasts, and any other code is silent.
			getProgressDialog().dismiss();
			if(datas==null||datas.size()==0){
				Toast.makeText(context, R.string.mzw_dialog_comment_faitrue, Toast.LENGTH_SHORT).show();
				return;
			}
			Result result = datas.get(0);
			if (result.getCode() == 1) {// 发表成功
				if(adapter.getCount()==0){
					// After the first successful comment the list is no longer empty, so the
					// load-status footer is replaced by the "more / complete" footer, marked as
					// added so that updateComment(3) below does not add it again.
					commentLv.removeFooterView(footView1);
					commentLv.addFooterView(footView2);
					footView2isadd = true;
				}
				// The total is raised locally so the header count updates without a refetch.
				dao.setTotalCount(dao.getTotalCount() + 1);
				String content = getDialogFactory().getComment();// 在把值赋值为空前先取到值
				// Cleared only after the text was read on the line above.
				getDialogFactory().getCommentEditText().setText(R.string.mzw_empty);
				// Builds the row locally from the device maker and model, the typed text, the
				// current time and the account's name and icon, then puts it first.
				SaveFileComment comment = new SaveFileComment();
				comment.setModel(Build.MANUFACTURER + " " + Build.MODEL.toUpperCase());
				comment.setDesc(content);
				comment.setDate(System.currentTimeMillis());
				comment.setUserName(MzwAccountManager.getInstance().loadUser(context).getUsername());
				comment.setUsericon(MzwAccountManager.getInstance().loadUser(context).getIcon());
				adapter.insert(comment, 0);
				// Clears the list DAO's cache after the post.
				dao.deleteCache();
				// Refreshes the count text and footer; footView2isadd is already true if the list
				// was empty.
				updateComment(3);

			} else if(result.getCode() == 2){
				Toast.makeText(context, R.string.mzw_detail_error_code2, Toast.LENGTH_SHORT).show();
			}else if(result.getCode() == 3){
				Toast.makeText(context, R.string.mzw_detail_error_code3, Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onCancel() {
			// Closes the dialog so a cancelled post does not leave it showing.
			getProgressDialog().dismiss();
		}

	}

}
