/*
 * Lists games, one row per Sultgame showing its icon, its name and a line built from its version
 * name and save-file count, and opens that game's save-file screen on tap. Rows are inflated once
 * and reused through the ViewHolder stored in each view's tag. A tap logs an analytics event, then
 * replaces the current fragment in the host activity with a MySuitSaveFileFragment built from this
 * adapter's fragment, its root id, the activity and the tapped item.
 */
package com.jaldara.gamehelper.savefile.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.savefile.fragment.MySuitSaveFileFragment;
import com.jaldara.gamehelper.utils.UmengEvents;
import com.jaldara.lib.view.adapter.ArrayListAdapter;
import com.jaldara.lib.view.fragment.AbstractFragmentActivity;
import com.jaldara.lib.view.fragment.AbstractLevelFragment;
import com.jaldara.libs.bean.Sultgame;
import com.nostra13.universalimageloader.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

public class SultGameAdapter extends ArrayListAdapter<Sultgame>  implements AdapterView.OnItemClickListener{
	/**
	 * onItemClick passes this fragment and its root id to the next fragment, so setFragment
	 * changes which fragment a tap navigates from.
	 */
	private AbstractLevelFragment fragment;
	public SultGameAdapter(AbstractLevelFragment fragment) {
		super(fragment.getActivity());
		this.fragment=fragment;
	}

	public AbstractLevelFragment getFragment() {
		return fragment;
	}
	public void setFragment(AbstractLevelFragment fragment) {
		this.fragment = fragment;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
	    if(convertView == null){
	    	convertView = mInflater.inflate(R.layout.frag_item_suit, null);
	    	holder = createHolder(convertView);
	    	convertView.setTag(holder);
	    }
	    else {
	    	holder = (ViewHolder)convertView.getTag();
        }
	    ImageUtil.getBitmap("package://"+getItem(position).getPackagename(), holder.appIcon, null, ImageUtil.getCustomizeOption(R.drawable.mzw_general_nopic), -1, null);
		holder.appNameTv.setText(getItem(position).getAppname());
		holder.versionTv.setText(mContext.getString(R.string.mzw_sult_num,getItem(position).getAppVersionName(),getItem(position).getSavefilecount()));
		return convertView;
	}
	private ViewHolder createHolder(View convertView){
		   ViewHolder holder=new ViewHolder();
		   holder.appIcon = (ImageView) convertView.findViewById(R.id.share_icon_item);
		   holder.appNameTv = (TextView) convertView.findViewById(R.id.share_title_item);
		   holder.versionTv = (TextView) convertView.findViewById(R.id.share_version_item);
		   return holder;
	}
	public static class ViewHolder {
		public ImageView appIcon;
		public TextView appNameTv;
		public TextView versionTv;
	 }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MobclickAgent.onEvent(mContext, UmengEvents.EVENT_SAVEFILE_7); 
		Sultgame item=mList.get(position);
		// The cast requires the host activity to be an AbstractFragmentActivity; any other host
		// throws ClassCastException here.
		AbstractFragmentActivity activity =(AbstractFragmentActivity)fragment.getActivity();
		activity.replace(new MySuitSaveFileFragment(fragment,fragment.getRootId(),activity,item));
		
	}
}
