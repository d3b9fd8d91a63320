/*
 * Lists native ads between two fixed description rows. Positions 0 and 3 are description rows, and
 * positions 1 and 2 are large ad rows showing list entries 0 and 1. Every position from 4 on is a
 * compact ad row showing entry position-2. getView inflates one holder per type and tags it on the
 * row, reuses it through the tag when a row is recycled, then binds either a description or an ad
 * and registers the row for ad clicks.
 */
package com.jaldara.gamehelper.facebookpage;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.KUtils;

import java.util.List;

public class FaceListViewAdapter extends BaseAdapter {

	private List<NativeAd> list;
	private Context ct;
	private LayoutInflater inflater;
	private Resources resources;
	/**
	 * Parallel arrays: index 0 is for the row at position 0, index 1 for the row at position 3.
	 */
	private int[] text ={R.string.facepage_des0,R.string.facepage_des1};
	private int[] image={R.drawable.facepage_aff,R.drawable.facepage_afg};

	public FaceListViewAdapter(Context context, List<NativeAd> list2) {
		this.ct = context;
		list = list2;
		inflater = LayoutInflater.from(ct);
		resources = ct.getResources();
	}

	/**
	 * Only swaps the reference. No change notification is sent here.
	 */
	public void setList(List<NativeAd> list2) {
		list=list2;
	}

	@Override
	public int getCount() {
		// Two description rows plus one row per list entry, so five ads give 7 rows, positions 0
		// to 6.
		return list.size() + image.length;
	}

	@Override
	public Object getItem(int position) {
		// Description rows hold no ad; ad rows take the offset that getView applies.
		int type = getItemViewType(position);
		return type == 0 || type == 3 ? null : list.get(position - type);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The default covers every position from 4 up, making type 2 the compact ad row.
		int type = 2;
		switch (position) {
		case 1:
			type = 1;
			break;
		case 0:
			type = 0;
			break;
		case 2:
			type = 1;
			break;
		case 3:
			type=3;
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the four distinct values from getItemViewType. Recycled views then return
		// only to rows of the same type, which keeps the tag casts below valid.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		TopViewHolder adholder_Picture = null;
		BottomViewHolder botholder = null;
		DesViewHolder dholder=null;

		if (convertView == null) {
			switch (type) {
			case 0:
			case 3:
				convertView = inflater.inflate(R.layout.k_facebookpage_desitem, null);
				dholder=new DesViewHolder();
				dholder.icon=(ImageView) convertView.findViewById(R.id.facepage_des_image);
				dholder.text=(TextView) convertView.findViewById(R.id.facepage_des_text);
				convertView.setTag(dholder);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.k_facepage_top_item, null);
				adholder_Picture = new TopViewHolder();
				adholder_Picture.media = (MediaView) convertView
						.findViewById(R.id.native_ad_media);
				adholder_Picture.action = (Button) convertView
						.findViewById(R.id.native_ad_call_to_action);
				adholder_Picture.body = (TextView) convertView
						.findViewById(R.id.native_ad_body);
				adholder_Picture.icon = (ImageView) convertView
						.findViewById(R.id.native_ad_icon);
				adholder_Picture.social_context = (TextView) convertView
						.findViewById(R.id.native_ad_social_context);
				adholder_Picture.title = (TextView) convertView
						.findViewById(R.id.native_ad_title);
				convertView.setTag(adholder_Picture);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.k_facepage_bottom_item,
						null);
				botholder = new BottomViewHolder();
				botholder.icon = (ImageView) convertView
						.findViewById(R.id.list_imageview);
				botholder.title = (TextView) convertView
						.findViewById(R.id.list_name);
				botholder.body = (TextView) convertView
						.findViewById(R.id.list_item_version);
				convertView.setTag(botholder);
				break;
			}
		} else {
			switch (type) {
			case 0:
			case 3:
				dholder=(DesViewHolder) convertView.getTag();
				break;
			case 1:
				adholder_Picture = (TopViewHolder) convertView.getTag();
				break;
			case 2:
				botholder = (BottomViewHolder) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case 0:
		case 3:
			int pos=0;
			// Type 0 uses index 0 and type 3 uses index 1 of the text and image arrays.
			if(type>0){
				pos=1;
			};
			dholder.icon.setBackground(resources.getDrawable(image[pos]));
			dholder.text.setText(resources.getString(text[pos]));
			break;
		case 1:
			// Subtracting the type maps positions 1 and 2 to entries 0 and 1. A null entry leaves
			// the views unbound.
			NativeAd nativeAd = list.get(position -type);
			if (nativeAd != null) {
				adholder_Picture.social_context.setText(KUtils
						.isShowFaceAdSocialText(nativeAd.getAdSocialContext()));
				adholder_Picture.action.setText(nativeAd.getAdCallToAction());
				adholder_Picture.title.setText(nativeAd.getAdTitle());
				adholder_Picture.body.setText(nativeAd.getAdBody());

				NativeAd.Image adIcon = nativeAd.getAdIcon();
				NativeAd.downloadAndDisplayImage(adIcon, adholder_Picture.icon);
				adholder_Picture.media.setNativeAd(nativeAd);
				// The whole row, not only the action button, is registered for ad clicks.
				nativeAd.registerViewForInteraction(convertView);
			}
			break;
		case 2:
			// Position 4 minus 2 reads entry 2, continuing after the two large rows.
			NativeAd nativead = list.get(position -type );
			if (nativead == null) {
				return convertView;
			}
			// 设置标题
			botholder.title.setText(nativead.getAdTitle());
			// 设置内容描述
			botholder.body.setText(nativead.getAdBody());
			// 设置ICON
			NativeAd.Image adicon = nativead.getAdIcon();
			NativeAd.downloadAndDisplayImage(adicon, botholder.icon);
			// 注册视图
			nativead.registerViewForInteraction(convertView);
			break;
		}
		return convertView;
	}

	public static class TopScrollViewHolder {
		LinearLayout layout;
	}

	public static class TopViewHolder {
		public MediaView media;
		public Button action;
		public TextView social_context;
		public TextView title;
		public TextView body;
		public ImageView icon;
	}

	public static class BottomViewHolder {
		ImageView icon;
		TextView title;
		TextView body;
		Button play;
	}
	
	public static class DesViewHolder{
		ImageView icon;
		TextView text;
	}
}
