/*
 * Shows an exit prompt that carries a cached Facebook native ad. The cancel button closes the
 * hosting activity and then the dialog, while the submit button is registered as the ad's click
 * target. onCreate sets the layout before looking up the two buttons, then wires cancel and fills
 * the ad views.
 */
package com.jaldara.gamehelper.facebookpage;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.kkinstaller.helper.R;
import com.jaldara.gamehelper.IndexActivity;

public class ExitDialog extends AlertDialog {
	
	private ImageButton cancel;
	private ImageButton takealook;
	/**
	 * Must be an IndexActivity, because the cancel handler casts it to one.
	 */
	private Context ct;

	public ExitDialog(Context context,int theme) {
		super(context,theme);
		ct=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_exit_dialog);
		cancel=(ImageButton) findViewById(R.id.facead_exit_cancel);
		takealook=(ImageButton) findViewById(R.id.facead_exit_submit);
		initial();
		showAd();
	}

	private void initial() {
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IndexActivity act=(IndexActivity)ct;
				act.finish();
				dismiss();
			}
		});
		
	}

	private void showAd() {
		// With no ad cached, the ad views keep their layout defaults and the submit button gets no
		// handler.
		NativeAd nativeAd=FacebookUtils.getStaticFacebookAd(ct);
		if(nativeAd!=null){
			MediaView mediaView = (MediaView)findViewById(R.id.native_ad_media);
	        TextView nativeAdBody = (TextView)findViewById(R.id.native_ad_body);
	        ImageView nativeAdIcon = (ImageView)findViewById(R.id.native_ad_icon);
	        TextView nativeAdTitle = (TextView)findViewById(R.id.native_ad_title);
	        
	      //设置标题
	        nativeAdTitle.setText(nativeAd.getAdTitle());
	        //设置描述
	        nativeAdBody.setText(nativeAd.getAdBody());
	        
	        NativeAd.Image adIcon = nativeAd.getAdIcon();
	        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
	        
	        mediaView.setNativeAd(nativeAd);
	        //注册跳转事件
	        nativeAd.registerViewForInteraction(takealook);
		}
		
	}
}
