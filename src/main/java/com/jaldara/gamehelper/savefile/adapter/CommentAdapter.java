/*
 * Binds SaveFileComment items to rows that show the commenter's name and icon, the comment text,
 * the device model and a converted date, reusing the ViewHolder kept in a recycled row's tag.
 * Every row it inflates is also stored in clearView, so clearView() can later blank all the user
 * icons in one pass. The logged-in user is read once from the account manager when the adapter is
 * built, and isLogin is set from it at that moment.
 */
package com.jaldara.gamehelper.savefile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.lib.datainterface.domain.User;
import com.jaldara.lib.savefile.utils.DateUtil;
import com.jaldara.lib.view.adapter.ArrayListAdapter;
import com.jaldara.libs.accounts.impl.MzwAccountManager;
import com.jaldara.libs.bean.SaveFileComment;
import com.nostra13.universalimageloader.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends ArrayListAdapter<SaveFileComment> {

	public List<View> clearView = new ArrayList<View>();
	
	private User user = MzwAccountManager.getInstance().loadUser(mContext);
	// 用户是否登录
	private boolean isLogin = (user != null);

	public CommentAdapter(Context context) {
		super(context);
	}

	/**
	 * Rows without a ViewHolder tag are skipped. Only the icon drawables are released here; the
	 * clearView list itself is not emptied.
	 */
	public void clearView() {
		for (View view : clearView) {
			if (view != null && view.getTag() != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.userIcon.setImageDrawable(null);
			}
		}
	}

	public User getUser() {
		return user;
	}

	/**
	 * This only replaces the user; isLogin keeps its old value until setLogin is called.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	int getViewCount;
	
	int inflateCount;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getViewCount serves only as a running count for this debug log.
		Log.d(TAG, "getView:" + (getViewCount++));
		SaveFileComment comment = getItem(position);
		ViewHolder viewHolder = null;
		// A recycled view with no tag is treated like no view at all and a fresh row is inflated,
		// so every row that is returned carries a holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.mzw_detail_comment_item,
					null);
			
			viewHolder = createHolder(convertView);
			convertView.setTag(viewHolder);
			// Rows are added to clearView here only, once per inflate, so recycled rows are not
			// added twice.
			clearView.add(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.usernameTv.setText(comment.getUserName());
		viewHolder.contentTv.setText(comment.getDesc());
		// mzw_default_icon is passed both in the display options and as the default resource for
		// the icon load into the holder's ImageView.
		ImageUtil.getBitmap(comment.getUsericon(), viewHolder.userIcon, null,
				ImageUtil.getCustomizeOption(R.drawable.mzw_default_icon),
				R.drawable.mzw_default_icon, null);
		viewHolder.deviceTv.setText(comment.getModel());
		viewHolder.dateTv.setText(DateUtil.converTime(comment.getDate()));

		return convertView;
	}

	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.userIcon = (ImageView) convertView
				.findViewById(R.id.mzw_detail_comment_user_icon);
		holder.usernameTv = (TextView) convertView
				.findViewById(R.id.mzw_detail_comment_username_tv);
		holder.contentTv = (TextView) convertView
				.findViewById(R.id.mzw_detail_comment_content_tv);
		holder.deviceTv = (TextView) convertView
				.findViewById(R.id.mzw_detail_comment_device);
		holder.dateTv = (TextView) convertView
				.findViewById(R.id.mzw_detail_comment_date);
		return holder;
	}

	private static class ViewHolder {
		public ImageView userIcon;
		public TextView usernameTv;
		public TextView contentTv;
		public TextView deviceTv;
		public TextView dateTv;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		super.onScrollStateChanged(view, scrollState);
	}

}
