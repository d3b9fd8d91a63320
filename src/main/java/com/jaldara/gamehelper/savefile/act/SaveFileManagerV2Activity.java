/*
 * Manages a player's save files on two tabbed pages, local saves and the player's uploaded saves,
 * and adds a delete mode for the local list. setData reads colours and picks the first page. The
 * page listener keeps currIndex in step with the pager, and getFragment uses currIndex to reach
 * the visible fragment's adapter. The isCheck flag marks delete mode: showDelete turns it on and
 * hideDelete turns it off. The bottom button sends each checked save to the controller, and
 * DeleteAsyncListener updates the list as each deletion returns.
 */
package com.jaldara.gamehelper.savefile.act;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.savefile.ControllerFactory;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.gamehelper.savefile.adapter.PageEnum;
import com.jaldara.gamehelper.savefile.adapter.SaveFileAdapter2;
import com.jaldara.gamehelper.savefile.fragment.BaseNotLevelFragment;
import com.jaldara.gamehelper.savefile.fragment.LocalSaveFileFragment;
import com.jaldara.gamehelper.savefile.fragment.MyUploadSaveFileV2Fragment;
import com.jaldara.gamehelper.utils.CommonUtils;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.gamehelper.widget.SimpleProgressDialog;
import com.jaldara.lib.datainterface.domain.PackageItem;
import com.jaldara.lib.manager.ManagerBean;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.view.annotation.ViewInject;
import com.jaldara.libs.controller.listeners.AsyncBeanInfo;
import com.jaldara.libs.controller.listeners.AsyncListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 存档管理V2界面
 */
public class SaveFileManagerV2Activity extends BaseTabPagerFragmentActivity {

	@ViewInject(id = R.id.mzw_manager_pager)
	ViewPager viewPager;

	@ViewInject(id = R.id.index_tv_title_mzw, textId = R.string.mzw_empty)
	TextView titleView;

	/**
	 * Each clickMethod value names a handler method of this class as a string, so renaming a
	 * handler such as clickBack means changing it here too.
	 */
	@ViewInject(clickMethod = "clickBack", id = R.id.mzw_savefile_back_btn, textId = R.string.mzw_savefile_manager_user, visible = View.VISIBLE)
	TextView backView;

	/**
	 * This is the delete-mode toggle, and its text switches between the delete-all and
	 * undelete-all strings.
	 */
	@ViewInject(clickMethod = "clickDelete", id = R.id.head_tv_right, textId = R.string.mzw_deleteall_tv, visible = View.VISIBLE)
	TextView deleteView;

	@ViewInject(clickMethod = "openLocal", id = R.id.mzw_public_bar_first)
	View localView;

	@ViewInject(clickMethod = "openUpload", id = R.id.mzw_public_bar_third)
	View uploadView;

	@ViewInject(clickMethod = "clickDeleteBottom", id = R.id.mzw_delete_backup)
	View deleteButtomView;

	@ViewInject(id = R.id.mzw_public_bar_first_text, textId = R.string.mzw_manager_local_v2)
	TextView localTv;

	@ViewInject(id = R.id.mzw_public_bar_third_text, textId = R.string.mzw_manager_net_v2)
	TextView uploadTv;

	@ViewInject(id = R.id.mzw_public_bar_divider, visible = View.VISIBLE)
	TextView divider;

	/**
	 * The bottom bar starts hidden and only showDelete makes it visible, so the delete button
	 * inside it is reachable only in delete mode.
	 */
	@ViewInject(id = R.id.mzw_manager_bottom_layout, visible = View.GONE)
	ViewGroup bottomView;
	/**
	 * currIndex holds the selected page position, taken from changeTitleDivider on each page
	 * change, and it decides which fragment getFragment returns.
	 */
	int currIndex = 0;
	int dividerWidth = 0;
	/**
	 * The colours stay -1 until setData reads them from resources, so the show methods must not
	 * run before setData.
	 */
	int normalColor = -1;
	int selectColor = -1;
	int bgColor = -1;
	int transparentColor = -1;
	/**
	 * The same strings serve as tab tags in getChildLayout, openCurrentTab and setCurrentTabByTag,
	 * so the values must match in all three places.
	 */
	private final String local = "local".intern();
	private final String upload = "upload".intern();
	public final static int PAGER_COUNT = 2;
	/**
	 * 删除的drawble
	 */
	Drawable deleteDrawable;
	/**
	 * isCheck is true while delete mode is on, and a pager touch, the back key or a tab click each
	 * reset it through hideDelete.
	 */
	boolean isCheck = false;
	/**
	 * These four fields are only scratch space that hideDelete uses to carry the padding across a
	 * background change.
	 */
	int left;
	int top;
	int right;
	int bottom;
	/**
	 * 等待对话框
	 */
	SimpleProgressDialog dialog = null;

	@Override
	public int getViewLayoutId() {
		return R.layout.activity_manager;
	}

	@Override
	public TabBean[] getChildLayout() {
		// The array order fixes page positions, with local at 0 and upload at 1, which the switch
		// in onCurrentPageSelect relies on.
		TabBean[] tabs = new TabBean[PAGER_COUNT];
		tabs[0] = new TabBean(local, local, LocalSaveFileFragment.class, null);
		tabs[1] = new TabBean(upload, upload, MyUploadSaveFileV2Fragment.class, null);
		return tabs;
	}

	@Override
	public String openCurrentTab() {
		return local;
	}

	@Override
	public void setData() {
		Session.initSession(this);
		// The listener returns false, so a touch that leaves delete mode still reaches the pager
		// and a swipe goes on as normal.
		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isCheck)
					hideDelete();
				return false;
			}
		});
		dividerWidth = CommonUtils.initDivider(this, PAGER_COUNT, divider);
		// 初始化文字的颜色
		normalColor = getResources().getColor(R.color.mzw_rank_text_normal);
		selectColor = getResources().getColor(R.color.mzw_rank_text_selected);
		bgColor = getResources().getColor(R.color.mzw_public_head_bg_click);
		transparentColor = getResources().getColor(android.R.color.transparent);
		deleteDrawable = getResources().getDrawable(R.drawable.mzw_public_delete);
		// A Drawable has no size until its bounds are set, so here it takes its minimum width and
		// height.
		deleteDrawable.setBounds(0, 0, deleteDrawable.getMinimumWidth(), deleteDrawable.getMinimumHeight());
		showLocalPage();
	}

	@Override
	public ViewPager getViewPager() {

		return viewPager;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// In delete mode the back key only leaves delete mode and is consumed, and the activity
		// stays open.
		if (isCheck && keyCode == KeyEvent.KEYCODE_BACK) {
			hideDelete();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public OnPagerSelectedListener registerListener() {

		return new OnPagerSelectedListenerImp();
	}

	private class OnPagerSelectedListenerImp implements OnPagerSelectedListener {

		@Override
		public void onCurrentPageSelect(int position) {
			// changeTitleDivider moves the divider under the chosen tab and returns the new index,
			// which becomes currIndex.
			currIndex = CommonUtils.changeTitleDivider(dividerWidth, currIndex, position, divider, 300);
			// 标签页选中事件
			switch (position) {
			case 0:
				showLocalPage();
				break;
			case 1:
				showUploadPage();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 
	 * @方法名: showUploadPage
	 * @描述: 显示我的上传界面
	 * @返回值: void
	 */
	private void showUploadPage() {
		// The delete toggle is hidden on the upload page and shown again by showLocalPage, so
		// delete mode is offered only for local saves.
		deleteView.setVisibility(View.GONE);
		bottomView.setVisibility(View.GONE);
		localTv.setTextColor(normalColor);
		uploadTv.setTextColor(selectColor);
		mTabHost.setCurrentTabByTag(upload);
	}

	/**
	 * 
	 * @方法名: showLocalPage
	 * @描述: 显示本地仓库界面
	 * @返回值: void
	 */
	private void showLocalPage() {
		localTv.setTextColor(selectColor);
		uploadTv.setTextColor(normalColor);
		bottomView.setVisibility(View.GONE);
		deleteView.setVisibility(View.VISIBLE);
		mTabHost.setCurrentTabByTag(local);
	}

	void clickDeleteBottom(View view) {
		MobclickAgent.onEvent(this, UmengEvents.EVENT_SAVEFILE_29);
		boolean flag = false;
		// The fragment comes from currIndex, so it is the page the user currently sees.
		BaseNotLevelFragment fragment = getFragment();
		SaveFileAdapter2 adapter = fragment.getmAdapter();
		// Without an adapter there is nothing to delete, so the user gets a failure toast and the
		// activity closes.
		if (null == adapter) {
			Toast.makeText(this, R.string.mzw_pc_readgsv_failture_app, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Map<Integer, Boolean> checker = adapter.getChecker();
		// The checker maps row positions to checked state, so with {0:true, 2:false, 3:true} rows
		// 0 and 3 each get a deleteBackup call and a history removal, and flag becomes true.
		for (Map.Entry<Integer, Boolean> entry : checker.entrySet()) {
			if (entry.getValue().booleanValue()) {
				// Each deletion has its own listener, but every listener shares the one dialog
				// that getDialog creates.
				ControllerFactory.getInstance().getSaveFileController().deleteBackup(adapter.getItem(entry.getKey().intValue()), new DeleteAsyncListener(getDialog(), adapter, fragment));
				// The download-history record for the same item is removed right away, without
				// waiting for the asynchronous delete to finish.
				ManagerBean bean = Session.getInstance().getmDownloadManager().getHistoryBean(adapter.getItem(entry.getKey().intValue()));
				Session.getInstance().getmDownloadManager().deleteHistory(bean);
				flag = true;
			}
		}
		// A false flag means no row was checked, so only a notice is shown.
		if (!flag)
			Toast.makeText(this, R.string.mzw_manager_delete_notice, Toast.LENGTH_SHORT).show();
	}

	private class DeleteAsyncListener implements AsyncListener<SaveFile> {

		private BaseNotLevelFragment fragment;
		private SaveFileAdapter2 adapter = null;
		private SimpleProgressDialog dialog;

		public DeleteAsyncListener(SimpleProgressDialog dialog, SaveFileAdapter2 adapter, BaseNotLevelFragment fragment) {
			super();
			this.dialog = dialog;
			this.adapter = adapter;
			this.fragment = fragment;
		}

		@Override
		public void onInitConfig() {
		}

		@Override
		public void onStart() {
			// Because the dialog is shared, it is shown only if an earlier deletion has not
			// already shown it.
			if (!dialog.isShowing())
				dialog.show();
		}

		@Override
		public void onLoading(AsyncBeanInfo infoBean) {
		}

		@Override
		public void onSuccess(SaveFile saveFile) {
			if (dialog.isShowing())
				dialog.dismiss();
			// The checks are cleared before the item is removed, because checker keys are row
			// positions and those shift once a row is gone.
			adapter.clearCheck();
			adapter.remove(saveFile);
			fragment.getListView().setSelection(0);
			if (adapter.getCount() == 0) {
				fragment.getDataLayout().showEmptyView();
			}
			// Only the local tab label shows a count, which is refreshed here from the adapter
			// after the removal.
			if (fragment instanceof LocalSaveFileFragment) {
				localTv.setText(getString(R.string.mzw_manager_local_v2_num, adapter.getCount()));
			}
			// If the adapter holds no other backup for this package, the cached PackageItem is
			// marked as having no data package.
			if (!adapter.isBackup(saveFile.getPackagename())) {
				// 没有本地存档了
				PackageItem item = Session.getInstance().getmPackageMemCache().get(saveFile.getPackagename());
				if (null != item) {
					item.setHasDataPackage(false);
				}
			}
		}

		@Override
		public void onFailure(AsyncBeanInfo infoBean) {

			if (dialog.isShowing())
				dialog.dismiss();
			Toast.makeText(fragment.getActivity(), infoBean.strMsg + "," + infoBean.throwable.toString(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}

	}

	/**
	 * @return the localTv
	 */
	public TextView getLocalTv() {
		return localTv;
	}

	/**
	 * @return the uploadTv
	 */
	public TextView getUploadTv() {
		return uploadTv;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @return the dialog
	 */
	public SimpleProgressDialog getDialog() {
		// The dialog is created on first use and then reused by every later deletion.
		if (null == dialog)
			dialog = new SimpleProgressDialog(this, R.string.mzw_delete_loadding);
		return dialog;
	}

	void clickDelete(View view) {
		if (!isCheck)
			showDelete();
		else
			hideDelete();
	}

	void clickBack(View view) {
		finish();
	}

	void openLocal(View view) {
		// 重置全选状态
		if (isCheck)
			hideDelete();
		showLocalPage();
	}

	void openUpload(View view) {
		// 重置全选状态
		if (isCheck)
			hideDelete();
		showUploadPage();
	}

	private void showDelete() {
		MobclickAgent.onEvent(this, UmengEvents.EVENT_SAVEFILE_28);
		deleteView.setText(R.string.mzw_undeleteall_tv);
		deleteView.setBackgroundColor(bgColor);
		BaseNotLevelFragment fragment = getFragment();
		SaveFileAdapter2 adapter = fragment.getmAdapter();
		bottomView.setVisibility(View.VISIBLE);
		// Switching the adapter to PageEnum.delete and notifying it redraws the rows in their
		// delete form.
		adapter.setmPageEnum(PageEnum.delete);
		adapter.notifyDataSetChanged();
		isCheck = true;
	}

	private void hideDelete() {
		deleteView.setText(R.string.mzw_deleteall_tv);
		BaseNotLevelFragment fragment = getFragment();
		bottomView.setVisibility(View.GONE);
		// 切换背景前保存布局参数和内边距，切换后再恢复
		ViewGroup.LayoutParams params = deleteView.getLayoutParams();
		left = deleteView.getPaddingLeft();
		right = deleteView.getPaddingRight();
		top = deleteView.getPaddingTop();
		bottom = deleteView.getPaddingBottom();
		deleteView.setBackgroundResource(R.drawable.public_head_btn_selector);
		deleteView.setLayoutParams(params);
		deleteView.setPadding(left, top, right, bottom);
		SaveFileAdapter2 adapter = fragment.getmAdapter();
		adapter.setmPageEnum(PageEnum.use);
		adapter.notifyDataSetChanged();
		isCheck = false;
	}

	/**
	 * @return the bottomView
	 */
	public ViewGroup getBottomView() {
		return bottomView;
	}

	/**
	 * @方法名: getFragment
	 * @描述: 获取当前显示的fragment
	 * @返回值: BaseNotLevelFragment
	 */
	private BaseNotLevelFragment getFragment() {
		// The cast assumes the pager's adapter is a TabsAdapter, and getItem(currIndex) must
		// return a BaseNotLevelFragment.
		TabsAdapter pagerAdapter = (TabsAdapter) pager.getAdapter();
		return (BaseNotLevelFragment) pagerAdapter.getItem(currIndex);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
