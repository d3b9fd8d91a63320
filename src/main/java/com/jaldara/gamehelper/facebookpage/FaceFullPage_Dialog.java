/*
 * Full-screen dialog that shows one native ad given at construction. The ad's title, body,
 * call-to-action text, icon and media are copied into the layout, the yes button becomes the ad's
 * click target, and the no button only dismisses.
 */
package com.jaldara.gamehelper.facebookpage;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.kkinstaller.helper.R;

public class FaceFullPage_Dialog extends AlertDialog {

	private Context ct;
	/**
	 * initialAd uses this without a null check, so the ad passed to the constructor must not be
	 * null.
	 */
	private NativeAd nativeAd;

	public FaceFullPage_Dialog(Context context, int themeResId,
			NativeAd ad) {
		super(context, themeResId);
		ct=context;
		nativeAd=ad;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initialAd looks up its views.
		setContentView(R.layout.k_facebook_adpage);
		initialAd();
	}
	
	private void initialAd() {
		Button cancel=(Button) findViewById(R.id.adprogress_no);
        TextView starttext=(TextView) findViewById(R.id.adprogress_startgame);
        Button go_to=(Button) findViewById(R.id.adprogress_yes);
        MediaView mediaView = (MediaView)findViewById(R.id.native_ad_media);
        TextView nativeAdBody = (TextView)findViewById(R.id.native_ad_body);
        ImageView nativeAdIcon = (ImageView)findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView)findViewById(R.id.native_ad_title);
        
      //设置标题
        nativeAdTitle.setText(nativeAd.getAdTitle());
        //设置描述
        nativeAdBody.setText(nativeAd.getAdBody());
        //设置事件描述
        starttext.setText(nativeAd.getAdCallToAction());
        //设置icon的图片
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
        //设置媒体视图
        mediaView.setNativeAd(nativeAd);
        //允许点击事件
        nativeAd.registerViewForInteraction(go_to);
		
		// Only dismisses the dialog. Clicks on the yes button are handled by the ad SDK after the
		// registration above.
		cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
	}

}
